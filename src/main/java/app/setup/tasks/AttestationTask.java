/*
 * Runs device attestation on a worker thread in three steps: fetch attestation data from the
 * server, run AttestationHelper with the returned nonce, then send the token with the integrity id
 * and challenge tag. A one-count latch and an AtomicReference bridge the asynchronous helper, so
 * the worker thread blocks until success, error or timeout. deliverResult hands SetupCallback the
 * server's outcome together with its result_attestation flag.
 */
package app.setup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import attestation.AttestationHelper;
import com.syneren.android.mdm.syneren.ApiResponse;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import results.AttestationResult;
import setup.SetupCallback;
import app.util.DeviceRegistrar;
import app.util.Logger;

/**
 * Asks the server for attestations. When isError is false, it attests locally with the returned
 * nonce and sends the token with the integrity id and challenge.
 */
public class AttestationTask extends AsyncTask<Void, Void, ApiResponse> {
    private final String challenge;
    private final SetupCallback callback;
    private final Context context;

    public AttestationTask(Context mContext, String tags, SetupCallback callback) {
        this.context = mContext;
        this.callback = callback;
        this.challenge = tags;
    }

    protected ApiResponse runInBackground(Void... p) {
        DeviceRegistrar registrar = new DeviceRegistrar(this.context);
        ApiResponse response = registrar.requestAttestations();
        // An error response is returned unchanged, and local attestation is skipped.
        if (response.isError()) {
            return response;
        }
        JSONObject json = response.getJson();
        // Missing fields fall back to an empty nonce and integrity id 0, and the request still
        // goes ahead with those values.
        final String nonce = json.optString("nonce", "");
        final int integrityId = json.optInt("integrity_id", 0);
        // Filled only by onSuccess. onError and a timeout leave it null, and that null token is
        // what gets sent.
        final AtomicReference atomicReference = new AtomicReference();
        final CountDownLatch latch = new CountDownLatch(1);
        AttestationHelper helper = new AttestationHelper(this.context);
        helper.requestAttestation(nonce, new AttestationHelper.AttestationCallback() {
            @Override
            public void onSuccess(String token2) {
                atomicReference.set(token2);
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                latch.countDown();
            }
        });
        // Wait up to 3 minutes for the attestation result.
        try {
            // The return value is ignored, so both a timeout after 180 s and an interrupt continue
            // to the server call.
            latch.await(180L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error(e.getMessage());
        }
        ApiResponse response2 = registrar.requestIntegrityIdWithTag((String) atomicReference.get(), integrityId, this.challenge);
        return response2;
    }

    protected void deliverResult(ApiResponse response) {
        if (!isCancelled() && this.callback != null) {
            JSONObject json = response.getJson();
            // Defaults to false when the response has no result_attestation field.
            boolean result = json.optBoolean("result_attestation", false);
            this.callback.onDeviceAttestationComplete(new AttestationResult(response.isOk(), response.getMessage(), result));
        }
    }

    @Override
    protected ApiResponse doInBackground(Void... p) {
        return runInBackground(p);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        deliverResult(response);
    }
}
