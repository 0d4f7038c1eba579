/*
 * Signs the RequestInformation input with a service account's key through the IAM Credentials
 * signBlob endpoint, then sets the returned key id and signature as outputs and commits them.
 */
package FenraRel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SignBlob procedure: the IAM Credentials signBlob call of the service account, signing
 * RequestInformation (sent as it is when it is base64, else base64-encoded) through the
 * Delegates given; outputs Success, KeyId and SignedBlob.
 */
public class SignBlobCommand extends BaseTask implements Task {
    @Override
    public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput output) throws StorageException {
        prepare(output);
        String payload = taskData.getInput("requestinformation");
        // Text that decodes as base64 is sent unchanged, so plain text that happens to be valid
        // base64, such as "abcd", counts as already encoded; "hi!" fails to decode and is UTF-8
        // encoded first.
        try {
            java.util.Base64.getDecoder().decode(payload);
        } catch (IllegalArgumentException e) {
            payload = ConfigUtils.encodeBase64(ConfigUtils.toUtf8Bytes(payload));
        }
        JSONObject body = new JSONObject().put("payload", payload);
        if (!ConfigUtils.isEmpty(taskData.getInput("delegates"))) {
            JSONArray delegates = new JSONArray();
            // Each comma-separated delegate becomes a projects/-/serviceAccounts/ resource name,
            // kept in order; with an empty Delegates input the body has no delegates member.
            for (String delegate : ConfigUtils.split(taskData.getInput("delegates"), ",")) {
                delegates.put("projects/-/serviceAccounts/" + delegate);
            }
            body.put("delegates", delegates);
        }
        ApiRequest api = new ApiRequest(taskData, connectionSettings);
        // The email is URL-encoded to keep it a single path segment.
        api.setUrl("https://iamcredentials.googleapis.com/v1/projects/-/serviceAccounts/" + UrlEncoder.encode(taskData.getInput("serviceaccountemail")) + ":signBlob");
        JSONObject answer = new JSONObject(api.send("POST", new RequestBody("application/json", ConfigUtils.toUtf8Bytes(body.toString()))));
        taskData.setOutput("Success", "true");
        // A field missing from the answer gives a null output rather than an error.
        taskData.setOutput("KeyId", answer.optString("keyId", null));
        taskData.setOutput("SignedBlob", answer.optString("signedBlob", null));
        taskData.commit();
    }
}
