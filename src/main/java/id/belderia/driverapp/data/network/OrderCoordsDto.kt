package id.belderia.driverapp.data.network

// ===== Order detail =====
data class OrderCoordsDto(val pickup: LatLngPoint? = null, val dropoff: LatLngPoint? = null)
