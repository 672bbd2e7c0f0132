/*
 * Sends a like or unlike for one link to the server as a background AsyncTask. The constructor
 * chooses the endpoint once, and doInBackground posts to it; no outcome is passed back to the
 * caller.
 */
package com.video.glitcheffect.templates;

import android.os.AsyncTask;

import com.video.glitcheffect.AppConst;
import com.video.glitcheffect.templates.adapter.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateLikeCount extends AsyncTask<String, String, String> {

    JSONParser jsonParser = new JSONParser();
    // like update url, chosen by the constructor
    private String url_update_product;

    String name;
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    int i;
    public UpdateLikeCount(String name, int i) {
        this.name = name;
        // Exactly 1 selects the add script; any other value, including 0 or -1, selects the
        // subtract script.
        if (i == 1)
            url_update_product = AppConst.URL_SEVER + "/public_html/android_ads/update_like_add_glitch.php";
        else
            url_update_product = AppConst.URL_SEVER + "/public_html/android_ads/update_like_sub_glitch.php";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Sends the like update for the given link
     */
    @Override
    protected String doInBackground(String... args) {

        try {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The arguments given to execute are ignored; the only field sent is the name passed
            // to the constructor.
            params.add(new BasicNameValuePair("link", name));

            // Notice that update url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_update_product, "POST", params);

            // json success tag
            json.getInt(TAG_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is null on success and on failure alike, so onPostExecute has nothing to act
        // on.
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {

    }
}
