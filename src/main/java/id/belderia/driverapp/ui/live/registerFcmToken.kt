/*
 * Sends the token to the server on the IO dispatcher.
 */
package id.belderia.driverapp.ui.live

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun registerFcmToken(token: String) = withContext(Dispatchers.IO) { sendFcmToken(token) }
