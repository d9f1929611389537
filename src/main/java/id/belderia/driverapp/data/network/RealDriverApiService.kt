/*
 * Declares the driver app's HTTP calls as Retrofit suspend functions, each returning a Retrofit
 * Response so that a non-2xx status comes back as a value rather than an exception. Callers must
 * check isSuccessful and read the parsed envelope from body(), which is null on error statuses.
 * Most requests send a caller-built JsonObject, so the field names and types in those bodies are
 * not checked at compile time. Paths have no leading slash, so Retrofit resolves them against the
 * base URL's path instead of replacing it.
 */
package id.belderia.driverapp.data.network

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the driver endpoints mounted under `api/v1/driver/`.
 */
interface RealDriverApiService {

    // ─── Auth ───────────────────────────────────────────────────────────
    @POST("api/v1/driver/auth/register")
    suspend fun register(@Body body: JsonObject): Response<AuthEnvelope>

    /**
     * Returns the same AuthEnvelope type as register and me, so all three responses are parsed the
     * same way.
     */
    @POST("api/v1/driver/auth/login")
    suspend fun login(@Body body: JsonObject): Response<AuthEnvelope>

    // ── Koperasi SSO ───────────────────────────────────────────────────
    @POST("api/v1/driver/auth/sso/start")
    suspend fun ssoStart(@Body body: JsonObject): Response<KoperasiStartEnvelope>

    /**
     * Status is read with a POST that carries a JSON body, not a GET, so its inputs travel in the
     * request body.
     */
    @POST("api/v1/driver/auth/sso/status")
    suspend fun ssoStatus(@Body body: JsonObject): Response<KoperasiStatusEnvelope>

    // ── Current driver account ─────────────────────────────────────────
    @GET("api/v1/driver/auth/me")
    suspend fun me(): Response<AuthEnvelope>

    // ── Setters ────────────────────────────────────────────────────────
    @PUT("api/v1/driver/presence")
    suspend fun setPresence(@Body body: JsonObject): Response<PresenceEnvelope>

    /**
     * The reply is an untyped GenericEnvelope, so callers learn only whether the update succeeded.
     */
    @PUT("api/v1/driver/fcm-token")
    suspend fun setFcmToken(@Body body: JsonObject): Response<GenericEnvelope>

    /**
     * Returns an AuthEnvelope, the same type that me returns, rather than a vehicle-specific
     * envelope.
     */
    @PUT("api/v1/driver/vehicle")
    suspend fun setVehicle(@Body body: JsonObject): Response<AuthEnvelope>

    /**
     * Takes no parameters, so the server alone decides which order data counts as active.
     */
    @GET("api/v1/driver/active")
    suspend fun active(): Response<ActiveEnvelope>

    /**
     * Retrofit URL-encodes the String id before placing it in the path.
     */
    @POST("api/v1/driver/orders/{id}/respond")
    suspend fun respond(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<RespondEnvelope>

    // ── Order state transitions ────────────────────────────────────────
    @POST("api/v1/driver/orders/{id}/arrive")
    suspend fun arrive(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<OrderEnvelope>

    /**
     * Shares the OrderEnvelope return type with arrive and complete.
     */
    @POST("api/v1/driver/orders/{id}/start")
    suspend fun start(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<OrderEnvelope>

    /**
     * Uses the next-orders path rather than orders, sends no body and returns its own envelope
     * type.
     */
    @POST("api/v1/driver/next-orders/{id}/start")
    suspend fun startNextOrder(
        @Path("id") id: String,
    ): Response<StartNextOrderEnvelope>

    /**
     * Sends a JSON body with the order id and parses the reply as an OrderEnvelope.
     */
    @POST("api/v1/driver/orders/{id}/complete")
    suspend fun complete(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<OrderEnvelope>

    /**
     * The cancel reply has its own envelope type, unlike the other transitions, which return
     * OrderEnvelope.
     */
    @POST("api/v1/driver/orders/{id}/cancel")
    suspend fun cancel(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<DriverCancelEnvelope>

    // ── Order detail ───────────────────────────────────────────────────
    @GET("api/v1/driver/orders/{id}")
    suspend fun orderDetail(
        @Path("id") id: String,
    ): Response<OrderDetailEnvelopeReal>

    // ── Wallet ─────────────────────────────────────────────────────────
    @GET("api/v1/driver/wallet")
    suspend fun wallet(): Response<WalletEnvelope>

    /**
     * Pages by offset, so the defaults fetch the first 20 rows, and limit=20 with offset=20
     * fetches rows 21 to 40.
     */
    @GET("api/v1/driver/wallet/mutations")
    suspend fun walletMutations(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<WalletMutationsEnvelope>

    /**
     * Withdrawal rows are not parsed into a typed model; they stay in a GenericEnvelope.
     */
    @GET("api/v1/driver/wallet/withdrawals")
    suspend fun withdrawals(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<GenericEnvelope>

    // Settlement payloads are kept as raw JSON in a GenericEnvelope.
    @GET("api/v1/driver/wallet/settlements")
    suspend fun walletSettlements(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<GenericEnvelope>

    /**
     * The amount and any other withdrawal fields come only from the caller's JsonObject.
     */
    @POST("api/v1/driver/wallet/withdraw")
    suspend fun withdraw(@Body body: JsonObject): Response<GenericEnvelope>

    /**
     * Takes no arguments, so the request carries no caller-supplied fields.
     */
    @POST("api/v1/driver/wallet/settle")
    suspend fun settleWallet(): Response<GenericEnvelope>

    // ── Order history + stats ──────────────────────────────────────────
    @GET("api/v1/driver/history")
    suspend fun history(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Response<HistoryEnvelope>

    /**
     * Takes no period or paging parameters.
     */
    @GET("api/v1/driver/stats")
    suspend fun stats(): Response<DriverStatsEnvelope>

    /**
     * The whole inbox comes in a single call, with no paging parameters.
     */
    @GET("api/v1/driver/inbox")
    suspend fun inbox(): Response<InboxEnvelope>

    /**
     * Both the read and the update return PreferencesEnvelope, so one model covers both replies.
     */
    @GET("api/v1/driver/preferences")
    suspend fun preferences(): Response<PreferencesEnvelope>

    /**
     * The PUT body holds whatever preference fields the caller puts in the JsonObject.
     */
    @PUT("api/v1/driver/preferences")
    suspend fun updatePreferences(@Body body: JsonObject): Response<PreferencesEnvelope>

    // ── Profile read/update + photo upload ─────────────────────────────
    @GET("api/v1/driver/profile")
    suspend fun profile(): Response<DriverProfileEnvelope>

    // The PUT returns the updated profile.
    @PUT("api/v1/driver/profile")
    suspend fun updateProfile(@Body body: JsonObject): Response<DriverProfileEnvelope>

    /**
     * Uses offset paging with defaults of 20 and 0, like the wallet lists.
     */
    @GET("api/v1/driver/violations")
    suspend fun violations(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<ViolationsEnvelope>

    /**
     * tab and period have no defaults and are sent as plain strings; limit defaults to 20, and
     * there is no offset.
     */
    @GET("api/v1/driver/leaderboard")
    suspend fun leaderboard(
        @Query("tab") tab: String,
        @Query("period") period: String,
        @Query("limit") limit: Int = 20,
    ): Response<LeaderboardEnvelope>

    /**
     * A rating goes to an order by its String id, and the reply is an untyped GenericEnvelope.
     */
    @POST("api/v1/driver/orders/{id}/rate")
    suspend fun rate(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<GenericEnvelope>

    /**
     * Page-based with no defaults: callers must pass both page and limit, and the reply wraps a
     * RatingsData page.
     */
    @GET("api/v1/driver/ratings")
    suspend fun ratings(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Response<RatingsEnvelope>

    // ── Bookings ───────────────────────────────────────────────────────
    @GET("api/v1/driver/bookings")
    suspend fun bookings(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("status") status: String? = null,
    ): Response<BookingsEnvelope>

    /**
     * The booking fields come from the caller's JsonObject, and the reply is a single
     * BookingEnvelope.
     */
    @POST("api/v1/driver/bookings")
    suspend fun createBooking(@Body body: JsonObject): Response<BookingEnvelope>

    /**
     * Booking ids are Long, unlike the String order ids, and cancelling sends no body.
     */
    @POST("api/v1/driver/bookings/{id}/cancel")
    suspend fun cancelBooking(@Path("id") id: Long): Response<BookingEnvelope>

    /**
     * Serving a booking returns a StartBookingEnvelope rather than a BookingEnvelope.
     */
    @POST("api/v1/driver/bookings/{id}/serve")
    suspend fun serveBooking(@Path("id") id: Long): Response<StartBookingEnvelope>

    // ── Profile photo ──────────────────────────────────────────────────
    @POST("api/v1/driver/profile/photo")
    suspend fun uploadPhoto(@Body body: okhttp3.RequestBody): Response<DriverPhotoEnvelope>

    /**
     * Deleting the photo returns the same DriverPhotoEnvelope type as uploading one.
     */
    @DELETE("api/v1/driver/profile/photo")
    suspend fun deletePhoto(): Response<DriverPhotoEnvelope>

    // ── Order chat ──────────────────────────────────────────────────────
    @GET("api/v1/driver/orders/{id}/chat")
    suspend fun chatSummary(@Path("id") id: String): Response<ChatSummaryEnvelope>

    /**
     * Retrofit drops null query values, so calling with only an id sends just limit=50, and
     * passing after=10 adds after=10.
     */
    @GET("api/v1/driver/orders/{id}/chat/messages")
    suspend fun chatMessages(
        @Path("id") id: String,
        @Query("after") after: Long? = null,
        @Query("before") before: Long? = null,
        @Query("limit") limit: Int = 50,
    ): Response<ChatMessagesEnvelope>

    /**
     * The message content is only what the caller puts in the JsonObject.
     */
    @POST("api/v1/driver/orders/{id}/chat")
    suspend fun sendChatMessage(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<ChatSendEnvelope>

    /**
     * Marking messages read needs a JSON body, even though the reply is an untyped
     * GenericEnvelope.
     */
    @POST("api/v1/driver/orders/{id}/chat/read")
    suspend fun markChatRead(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<GenericEnvelope>

    /**
     * Typing updates are plain POSTs, and each update is a separate request.
     */
    @POST("api/v1/driver/orders/{id}/chat/typing")
    suspend fun sendChatTyping(
        @Path("id") id: String,
        @Body body: JsonObject,
    ): Response<GenericEnvelope>

    // ── Cancellation queue ─────────────────────────────────────────────
    @GET("api/v1/driver/cancellations/pending")
    suspend fun pendingCancellation(): Response<CancellationEnvelope>

    /**
     * Takes a Long id for the cancellation record, not the String order id, plus a JSON body with
     * the decision.
     */
    @POST("api/v1/driver/cancellations/{id}/respond")
    suspend fun respondCancellation(
        @Path("id") id: Long,
        @Body body: JsonObject,
    ): Response<CancellationDecisionEnvelope>

    // ── Vehicles ───────────────────────────────────────────────────────
    @GET("api/v1/driver/rental-vehicles")
    suspend fun rentalVehicles(): Response<VehicleUnitsEnvelope>

    /**
     * Shares VehicleUnitsEnvelope with rentalVehicles, so both vehicle lists parse into one type.
     */
    @GET("api/v1/driver/registered-vehicles")
    suspend fun registeredVehicles(): Response<VehicleUnitsEnvelope>
}
