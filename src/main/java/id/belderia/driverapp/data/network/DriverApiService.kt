/*
 * Declares the driver app's backend HTTP endpoints as Retrofit suspend functions, covering place
 * search and geocoding, directions, trip simulation, saved places, rental packages and next
 * orders. Each call returns a Retrofit Response around an envelope whose data may be null, so
 * callers check success and body before reading data. Calls must run inside a coroutine, and
 * relative paths resolve against the base URL set where the service is built.
 */
package id.belderia.driverapp.data.network

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DriverApiService {

    @GET("api/v1/maps/places/autocomplete")
    suspend fun getPlaceAutocomplete(@Query("text") text: String): Response<PlaceSuggestEnvelope>

    @GET("api/v1/maps/places/geocode")
    suspend fun geocodePlace(@Query("text") text: String): Response<PlaceResolvedEnvelope>

    @GET("api/v1/maps/places/reverse")
    suspend fun reverseGeocode(@Query("lat") lat: Double, @Query("lng") lng: Double): Response<PlaceResolvedEnvelope>

    /**
     * Retrofit leaves a null query parameter out of the URL, so avoid is only sent when given.
     */
    @GET("api/v1/maps/directions")
    suspend fun getDirections(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("mode") mode: String,
        @Query("avoid") avoid: String? = null,
    ): Response<DirectionsEnvelope>

    @GET("api/v1/trips/simulation")
    suspend fun getTripSimulation(
        @Query("driver") driver: String,
        @Query("pickup") pickup: String,
        @Query("destination") destination: String,
        @Query("mode") mode: String,
    ): Response<TripEnvelope>

    @GET("api/v1/driver/saved-places")
    suspend fun getSavedPlaces(): Response<SavedPlacesEnvelope>

    @GET("api/v1/driver/rental/packages")
    suspend fun getRentalPackages(): Response<PackageEnvelope>

    @GET("api/v1/driver/next-orders")
    suspend fun getNextOrders(@Query("tab") tab: String): Response<NextOrderEnvelope>

    @GET("api/v1/driver/drive-mode/{orderId}")
    suspend fun getDriveMode(@Path("orderId") orderId: String): Response<DriveModeEnvelope>

    @GET("api/v1/driver/next-orders/{id}/payment/status")
    suspend fun getOrderPaymentStatus(@Path("id") id: String): Response<PaymentStatusEnvelope>

    /**
     * The rotate parameter is omitted from the query when null.
     */
    @GET("api/v1/driver/next-orders/{id}/share")
    suspend fun getOrderShare(
        @Path("id") id: String,
        @Query("rotate") rotate: Int? = null,
    ): Response<OrderShareEnvelope>

    @GET("api/v1/driver/next-orders/{id}")
    suspend fun getOrderDetail(@Path("id") id: String): Response<OrderDetailEnvelope>

    /**
     * The body is an untyped JsonObject built by the caller, and the response reuses the order
     * detail envelope.
     */
    @POST("api/v1/driver/next-orders")
    suspend fun createNextOrder(@Body body: JsonObject): Response<OrderDetailEnvelope>
}
