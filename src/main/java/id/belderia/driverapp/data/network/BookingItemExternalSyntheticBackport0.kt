package id.belderia.driverapp.data.network
