package FenraRel;

import org.json.JSONObject;

/**
 * The CreateManagedFolder procedure (POST of the folder Name; outputs Success and Id) and the
 * DeleteManagedFolder procedure (DELETE of ManagedFolder, its path encoded as one name, with
 * AllowNonEmpty; outputs Success).
 */
public class ManagedFolderCommand extends BaseTask implements Task {
    private final boolean delete;

    public ManagedFolderCommand(boolean delete) {
        this.delete = delete;
    }

    @Override
    public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput output) throws StorageException {
        prepare(output);
        String folders = ApiConfig.BASE_URL + "/" + UrlEncoder.encode(taskData.getInput("bucket")) + "/managedFolders";
        ApiRequest api = new ApiRequest(taskData, connectionSettings);
        if (this.delete) {
            // The whole folder path is encoded, so its slashes stay part of one name.
            api.setUrl(folders + "/" + UrlEncoder.encode(taskData.getInput("managedfolder"))
                + (ConfigUtils.toBoolean(taskData.getInput("allownonempty"), false) ? "?allowNonEmpty=true" : ""));
            api.send("DELETE", null);
        } else {
            api.setUrl(folders);
            String body = new JSONObject().put("name", taskData.getInput("name")).toString();
            // Id is null when the answer has no id.
            taskData.setOutput("Id", new JSONObject(api.send("POST", new RequestBody("application/json", ConfigUtils.toUtf8Bytes(body)))).optString("id", null));
        }
        // Reached only when the request did not throw.
        taskData.setOutput("Success", "true");
        taskData.commit();
    }
}
