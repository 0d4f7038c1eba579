package FenraRel;

import org.json.JSONObject;

/**
 * The CopyObject and MoveObject procedures: the service rewrites the source object to the
 * destination bucket (under ObjectDestination, else the same name), in as many calls as it asks
 * for; a move then deletes the source. Outputs Success.
 */
public class CopyObjectCommand extends BaseTask implements Task {
    private final boolean move;

    public CopyObjectCommand(boolean move) {
        this.move = move;
    }

    @Override
    public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput output) throws StorageException {
        prepare(output);
        String bucketSource = taskData.getInput("bucketsource");
        String objectSource = taskData.getInput("objectsource");
        String bucketDestination = taskData.getInput("bucketdestination");
        // An empty or missing ObjectDestination keeps the source object's name.
        String objectDestination = ConfigUtils.defaultIfEmpty(taskData.getInput("objectdestination"), objectSource);
        String source = ApiConfig.BASE_URL + "/" + UrlEncoder.encode(bucketSource) + "/o/" + UrlEncoder.encode(objectSource);
        ApiRequest api = new ApiRequest(taskData, connectionSettings);
        String token = null;
        JSONObject answer;
        // The service may need several calls. Each call after the first passes the previous
        // answer's rewriteToken until the service reports done.
        do {
            api.setUrl(source + "/rewriteTo/b/" + UrlEncoder.encode(bucketDestination) + "/o/" + UrlEncoder.encode(objectDestination)
                + (token == null ? "" : "?rewriteToken=" + UrlEncoder.encode(token)));
            // The request body is an empty JSON object.
            answer = new JSONObject(api.send("POST", new RequestBody("application/json", ConfigUtils.toUtf8Bytes("{}"))));
            token = answer.optString("rewriteToken", null);
        } while (!answer.optBoolean("done"));
        // The source is deleted only after the rewrite reports done.
        if (this.move) {
            api.setUrl(source);
            api.send("DELETE", null);
        }
        taskData.setOutput("Success", "true");
        taskData.commit();
    }
}
