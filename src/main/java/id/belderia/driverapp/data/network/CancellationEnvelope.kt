package id.belderia.driverapp.data.network

// Cancellation model

data class CancellationEnvelope(
    val data: CancellationData? = null,
)
