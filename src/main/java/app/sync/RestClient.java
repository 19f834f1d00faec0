/*
 * Sends a JSON body as an HTTP POST with Apache HttpClient. It returns a NamedEntry whose kind
 * holds the status code, name holds the reason phrase and description holds the response body.
 * Requests whose URL contains the configured API base URL also get the API key and a bearer header
 * built from the salesman name. Errors are logged, not thrown, so a failed call returns whatever
 * fields were set before the failure.
 */
package app.sync;

import app.logging.AppLogger;

import app.model2.NamedEntry;
import app.sales.AppConfig;
import core.AppSettings2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Thin REST client wrapping Apache HttpClient that posts JSON requests.
 */
public final class RestClient {

    /**
     * Reads line by line and adds a newline after each line, so CRLF endings become LF and
     * non-empty output ends with a newline. For example, "a\r\nb" becomes "a\nb\n". On a read
     * error the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            is.close();
        } catch (IOException e) {
            AppLogger.logException("convertStreamToString", e, "SyncMethods", false);
        }
        return sb.toString();
    }

    public static NamedEntry postJson(String url, String requestContent) {
        HttpResponse response;
        HttpEntity httpEntity;
        InputStream responseStream;
        String responseMessage;
        BasicHttpParams params = new BasicHttpParams();
        // Only the connect timeout, 10 s, is set on these parameters.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpClient httpClient = new DefaultHttpClient(params);
        NamedEntry restServiceResponseResult = new NamedEntry();
        responseMessage = "";
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            // A substring test, so any URL that contains the base URL anywhere gets the credential
            // headers.
            if (url.contains(AppConfig.getApiBaseUrl())) {
                httpPost.setHeader("x-api-key", AppConfig.getApiKey());
                httpPost.setHeader("Authorization",
                        "Bearer " + AppSettings2.getInstance().getSalesmanName());
            }
            httpPost.setEntity(new StringEntity(requestContent, "UTF-8"));
            response = httpClient.execute(httpPost);
            // Status and reason are stored before the body is read, so they survive a failure
            // while reading the body.
            restServiceResponseResult.setKind(response.getStatusLine().getStatusCode());
            restServiceResponseResult.setName(response.getStatusLine().getReasonPhrase());
            AppLogger.info("ReasonPhrase: " + restServiceResponseResult.getName(), "SyncMethods");

            httpEntity = response.getEntity();
            if (httpEntity != null) {
                responseStream = httpEntity.getContent();
                responseMessage = convertStreamToString(responseStream);
                responseStream.close();
            }

        } catch (Exception ex) {
            AppLogger.logException("RestServiceClient " + url, ex, "SyncMethods", false);
        } finally {
            // Each call builds its own client, and shutting down its connection manager releases
            // the connections it opened.
            httpClient.getConnectionManager().shutdown();
            // For the authentication URLs, only the URL and response are logged and the request
            // body is left out; all other calls also log the request JSON.
            if (requestContent != null && url.contains("AuthenticateSalesman") || url.contains("authenticate_salesman_viaotp")) {
                AppLogger.info("API Url:" + url, "RestService");
                AppLogger.info("API Response Json:" + responseMessage, "RestService");
            } else {
                AppLogger.info("API Url:" + url + " with request json: " + requestContent, "RestService");
                AppLogger.info("API Response Json:" + responseMessage, "RestService");
            }
        }

        // Set after the finally block, so it stays empty when no body was read or reading it
        // failed.
        restServiceResponseResult.setDescription(responseMessage);
        return restServiceResponseResult;
    }
}
