/*
 * Builds the updateUserLastZipFileTs server request, which sends a user identifier and the
 * account's lastS3SentTs. The companion computes both parameters while the superclass constructor
 * runs, so they reflect the account state at the moment the request is created. The listener is
 * passed straight to BaseServerRequest, and the reply carries no data, so it is parsed as a blank
 * response.
 */
package il.co.calrivia.actograph.server_request

import com.google.gson.reflect.TypeToken
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.server_respond.IFeelBlankServerResponse
import il.co.calrivia.intefraces.OnServerRequestDoneListener
import il.co.calrivia.managers.TimeManager
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import java.lang.reflect.Type
import org.json.JSONObject

class UpdateUserLastZipFileTsRequest(onServerRequestDoneListeners: OnServerRequestDoneListener) :
        BaseServerRequest(
                REQUEST_NAME,
                getParams(),
                onServerRequestDoneListeners
        ) {

    companion object {
        const val REQUEST_NAME = "updateUserLastZipFileTs"

        private fun getParams(): HashMap<String, String> {
            val params = HashMap<String, String>()
            params["user_identifier"] = getUserIdentifier()
            // The stored value is divided by TimeManager.SECOND before it is turned into text, so
            // the server does not get the stored value unchanged.
            params["last_zip_file_ts"] = (IFeelApplication.getApp().userAccountManager.lastS3SentTs / TimeManager.SECOND).toString()
            return params
        }

        /**
         * The identifier is the email of a silent-login sign-up user after fillMustParamSignupUser
         * runs, and the silent flag is set before that call.
         */
        private fun getUserIdentifier(): String {
            val signUpUser = IFeelApplication.getApp().userAccountManager.createSignUpUserForSilentLogin()
            signUpUser.isSlientLogin = true
            IFeelApplication.getApp().userAccountManager.fillMustParamSignupUser(signUpUser)

            return signUpUser.email
        }
    }


    /**
     * Matches the IFeelBlankServerResponse type token that getType returns.
     */
    override fun buildResponse(jsonObject: JSONObject): BaseServerRequestResponse {
        return IFeelBlankServerResponse().createResponse(jsonObject)
    }

    override fun getType(): Type {
        return object : TypeToken<IFeelBlankServerResponse>() {}.type
    }
}
