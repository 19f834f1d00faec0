/*
 * One class that serves several roles, each reading the untyped client field as a different type.
 * The roles are an S3 uploader, an analytics event forwarder, a campaign cache expiry check, a
 * task completion callback, a bitmap row reader, a Bluetooth socket opener, a printer line writer
 * and a settings parser dispatcher. The constructor chosen decides what client holds, and the
 * instance methods cast it. A call made on an instance built for another role therefore throws
 * ClassCastException. Upload methods log failures and return an empty string instead of throwing.
 */
package app.features;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import app.analytics.AnalyticsListener;
import app.sales.AppConfig;

import campaigns.EventState;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.PutObjectRequest;

import events.EventSink;
import events.EventWriter;

import inapp.CampaignCacheClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import model.CampaignRecord;

import org.json.JSONException;
import org.json.JSONObject;

import app.printer.OutputChannel;
import app.printer.PrinterException;
import app.printer.WriterHolder;

import app.command.ByteWriter;

import quirks.ClientMarker;
import quirks.ServiceRegistry;

import settings.SettingsParser;
import settings.SettingsParserV2;
import settings.SettingsParserV3;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.logging.AppLogger;
import support.ServiceRef;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CloudGateway implements AnalyticsListener, EventSink, OnCompleteListener, Predicate, Function, ByteWriter {
    public static CloudGateway instance;
    /**
     * The collaborator for the current role, for example an AmazonS3Client, a ClientMarker, an
     * EventWriter, a Bitmap, a device address String or a WriterHolder.
     */
    public Object client;

    public CloudGateway() {
    }

    // Mode 8 builds the S3 client; any other mode looks up the registered client marker
    public CloudGateway(int mode) {
        // Modes other than 8 store the registry's ClientMarker and skip all S3 setup.
        if (mode != 8) {
            this.client = (ClientMarker) ServiceRegistry.get(ClientMarker.class);
            return;
        }
        // Any failure while building or configuring the client is logged and not rethrown. If the
        // constructor of AmazonS3Client throws, client stays null, and later uploads then fail
        // inside their own catch blocks.
        try {
            this.client = new AmazonS3Client(new BasicAWSCredentials(AppConfig.awsAccessKey, AppConfig.awsSecretKey));
            AppLogger.log("S3Upload Client Region " + AppConfig.s3Region);
            String region = AppConfig.s3Region;
            // The s3Endpoint setting points the uploads at another S3 server, such as one on this
            // machine; buckets then go in the path, as buildS3Url writes them.
            String endpoint = AppConfig.s3Endpoint;
            if (endpoint != null && !endpoint.isEmpty()) {
                ((AmazonS3Client) this.client).setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            if (region != null && !region.isEmpty()) {
                ((AmazonS3Client) this.client).setRegion(Region.getRegion(AppConfig.s3Region));
                ((AmazonS3Client) this.client).setEndpoint(endpoint != null && !endpoint.isEmpty() ? endpoint : "https://s3." + AppConfig.s3Region + ".amazonaws.com");
                // Returning early here means the ap-southeast-1 defaults below apply only when no
                // region is set.
                return;
            }
            ((AmazonS3Client) this.client).setRegion(Region.getRegion("ap-southeast-1"));
            ((AmazonS3Client) this.client).setEndpoint(endpoint != null && !endpoint.isEmpty() ? endpoint : "https://s3.ap-southeast-1.amazonaws.com");
        } catch (AmazonServiceException e) {
            AppLogger.logException("S3Upload AmazonServiceException ", e, CloudGateway.class.getSimpleName(), true);
        } catch (AmazonClientException e) {
            AppLogger.logException("S3Upload AmazonClientException ", e, CloudGateway.class.getSimpleName(), true);
        } catch (Exception e) {
            AppLogger.logException("S3Upload ", e, CloudGateway.class.getSimpleName(), true);
        }
    }

    public CloudGateway(Object obj) {
        this.client = obj;
    }

    public static String buildS3Url(String fileName, String bucketPath) {
        String region;
        String result = "";
        try {
            if (AppConfig.s3Region == null || AppConfig.s3Region.length() <= 0) {
                region = "ap-southeast-1";
            } else {
                region = AppConfig.s3Region;
            }
            if (AppConfig.s3Endpoint != null && !AppConfig.s3Endpoint.isEmpty()) {
                return AppConfig.s3Endpoint + "/" + bucketPath + "/" + fileName;
            }
            // Splitting with limit 2 keeps everything after the first slash together, so a/b/c
            // gives the parts a and b/c.
            String[] parts = bucketPath.split("/", 2);
            if (parts.length == 2) {
                return "https://" + parts[0] + ".s3." + region + ".amazonaws.com/" + parts[1] + "/" + fileName;
            } else if (parts.length == 1) {
                return "https://" + parts[0] + ".s3." + region + ".amazonaws.com/" + fileName;
            } else {
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException("GenerateS3URL ", e, CloudGateway.class.getSimpleName(), true);
            return result;
        }
    }

    /**
     * Wraps the bundle as an object holding name and a parameters object, with one entry per
     * bundle key taken from Bundle.get. For example, name buy with amount=5 gives
     * {"name":"buy","parameters":{"amount":5}}. JSONException from put propagates to the caller.
     */
    public static String bundleToJson(String name, Bundle bundle) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject parameters = new JSONObject();
        for (String key : bundle.keySet()) {
            parameters.put(key, bundle.get(key));
        }
        jsonObject.put("name", name);
        jsonObject.put("parameters", parameters);
        return jsonObject.toString();
    }

    /**
     * Ignores the flag and maps every input to the EventState held in client. The Boolean cast
     * still throws ClassCastException for any other input type.
     */
    @Override
    public final Object apply(Object obj) {
        EventState eventState = (EventState) this.client;
        Boolean bool = (Boolean) obj;
        return eventState;
    }

    @Override
    public final boolean test(Object obj) {
        CampaignCacheClient campaignCacheClient = (CampaignCacheClient) this.client;
        CampaignRecord campaignRecord = (CampaignRecord) obj;
        // getClass() here only makes a null client throw NullPointerException before any other
        // work is done.
        campaignCacheClient.getClass();
        long expiration = campaignRecord.expiration;
        long now = campaignCacheClient.clock.now();
        File file = new File(campaignCacheClient.application.getApplicationContext().getFilesDir(), "fiam_eligible_campaigns_cache_file");
        // A nonzero expiration decides on its own. With expiration 1000, a clock value of 999
        // passes and 1000 fails.
        if (expiration != 0) {
            if (now < expiration) {
                return true;
            }
            return false;
        } else if (!file.exists()) {
            return true;
        } else {
            // Without an explicit expiration the cache file stays valid for one day
            if (now < file.lastModified() + TimeUnit.DAYS.toMillis(1)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Completes the task source held by the ServiceRef with a null result, whatever the outcome of
     * the finished task.
     */
    @Override
    public final void onComplete(Task task) {
        ((ServiceRef) this.client).source.setResult(null);
    }

    /**
     * Stores the writer that logEvent forwards to. The result of isLoggable is not used.
     */
    @Override
    public final void setEventWriter(EventWriter eventWriter) {
        this.client = eventWriter;
        Log.isLoggable("FirebaseCrashlytics", 3);
    }

    /**
     * Forwards an event as the prefix $A$: followed by the text from bundleToJson. Nothing is
     * written while no writer is set. A JSON failure drops the event without any report.
     */
    @Override
    public final void logEvent(String name, Bundle bundle) {
        EventWriter eventWriter = (EventWriter) this.client;
        if (eventWriter != null) {
            try {
                eventWriter.write("$A$:" + bundleToJson(name, bundle));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Returns one row of packed color ints from the Bitmap in client. It returns null once row
     * reaches the height, so a loop can stop on null. A negative row is not checked here and goes
     * straight to Bitmap.getPixels.
     */
    public final int[] getPixelRow(int row) {
        if (row >= ((Bitmap) this.client).getHeight()) {
            return null;
        }
        int width = ((Bitmap) this.client).getWidth();
        int[] pixels = new int[width];
        ((Bitmap) this.client).getPixels(pixels, 0, width, 0, row, width, 1);
        return pixels;
    }

    /**
     * Connects to the Bluetooth device whose address String is in client. It first tries
     * connectReflective on channel 1. If that throws anything, it falls back to a service-record
     * socket for the fixed UUID. An IOException from the fallback surfaces as a PrinterException
     * carrying the same message.
     */
    public final ComponentHolder openSocket() throws PrinterException {
        try {
            return connectReflective();
        } catch (Exception ignored) {
            try {
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice((String) this.client);
                BluetoothSocket socket = remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                ComponentHolder componentHolder = new ComponentHolder((Object) socket);
                try {
                    ((BluetoothSocket) componentHolder.registry).connect();
                } catch (IOException connectError) {
                    try {
                        // Close errors are ignored so that the connect error is the one rethrown.
                        socket.close();
                    } catch (IOException closeError) {
                    }
                    throw connectError;
                }
                return componentHolder;
            } catch (IOException e) {
                throw new PrinterException(e.getMessage());
            }
        }
    }

    /**
     * Appends CR LF and sends the bytes in the platform default charset, so OK becomes O, K, 13,
     * 10. The client must be both a WriterHolder and an OutputChannel. A null line writes nothing.
     */
    @Override
    public final void writeString(String line) throws PrinterException {
        if (line != null) {
            byte[] bytes = (line + "\r\n").getBytes();
            WriterHolder writerHolder = (WriterHolder) this.client;
            ((OutputChannel) writerHolder).write(bytes);
        }
    }

    /**
     * Puts the local file at filePath into the image bucket under key and returns its URL from
     * buildS3Url. Any failure, including a client that was never built, is logged and gives an
     * empty string, so an empty result is the only failure signal.
     */
    public final String uploadImage(String filePath, String key) {
        String result = "";
        try {
            ((AmazonS3Client) this.client).putObject(new PutObjectRequest(AppConfig.imageBucket, key, new File(filePath)));
            return buildS3Url(key, AppConfig.imageBucket);
        } catch (AmazonServiceException e) {
            AppLogger.logException("UploadImageToS3 AmazonServiceException ", e, CloudGateway.class.getSimpleName(), true);
        } catch (AmazonClientException e) {
            AppLogger.logException("UploadImageToS3 AmazonClientException ", e, CloudGateway.class.getSimpleName(), true);
        } catch (Exception e) {
            AppLogger.logException("UploadImageToS3 ", e, CloudGateway.class.getSimpleName(), true);
        }
        return result;
    }

    /**
     * Same flow as uploadImage, but against the file bucket and with its own log prefixes.
     */
    public final String uploadFile(String filePath, String key) {
        String result = "";
        try {
            ((AmazonS3Client) this.client).putObject(new PutObjectRequest(AppConfig.fileBucket, key, new File(filePath)));
            return buildS3Url(key, AppConfig.fileBucket);
        } catch (AmazonServiceException e) {
            AppLogger.logException("UploadToS3 AmazonServiceException ", e, CloudGateway.class.getSimpleName(), true);
        } catch (AmazonClientException e) {
            AppLogger.logException("UploadToS3 AmazonClientException ", e, CloudGateway.class.getSimpleName(), true);
        } catch (Exception e) {
            AppLogger.logException("UploadToS3 ", e, CloudGateway.class.getSimpleName(), true);
        }
        return result;
    }

    /**
     * Picks the V3 parser only when settings_version is exactly 3 and V2 for every other value,
     * then parses with the DatabaseQuery held in client. A missing settings_version makes getInt
     * throw JSONException, which is passed on unwrapped.
     */
    public final SettingsParser parseSettings(JSONObject jsonObject) {
        try {
            return (jsonObject.getInt("settings_version") != 3 ? new SettingsParserV2() : new SettingsParserV3()).parse((DatabaseQuery) this.client, jsonObject);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the address String from client. Any reflection or connect failure propagates, which
     * lets openSocket try its fallback.
     */
    public final ComponentHolder connectReflective() throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice((String) this.client);
        // Opens an RFCOMM socket on channel 1 through the hidden API
        BluetoothSocket bluetoothSocket = (BluetoothSocket) remoteDevice.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(remoteDevice, new Object[]{1});
        ComponentHolder componentHolder = new ComponentHolder((Object) bluetoothSocket);
        try {
            bluetoothSocket.connect();
        } catch (IOException connectError) {
            try {
                bluetoothSocket.close();
            } catch (IOException closeError) {
            }
            throw connectError;
        }
        return componentHolder;
    }

    /**
     * Throws the given Throwable unchanged, checked or not, because the cast to T is erased at run
     * time. The RuntimeException return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
