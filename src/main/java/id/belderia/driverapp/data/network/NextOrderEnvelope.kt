package id.belderia.driverapp.data.network

// ===== Next orders =====
data class NextOrderEnvelope(val data: NextOrderListData? = null)
