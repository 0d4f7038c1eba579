/*
 * Deletes one stored object by sending an HTTP DELETE to a URL built from the bucket and object
 * inputs, with optional generation and metageneration preconditions appended as query parameters.
 * A Success output of "true" is then recorded and the task data committed.
 */
package FenraRel;

public class DeleteObjectCommand extends BaseTask implements Task {
    @Override
    public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput output) throws StorageException {
        prepare(output);
        String bucketSource = taskData.getInput("bucketsource");
        String objectSource = taskData.getInput("objectsource");
        // Both names are needed to form the path, so if either is empty the command throws an
        // error naming both inputs, before any URL or request is built.
        if (ConfigUtils.isEmpty(bucketSource) || ConfigUtils.isEmpty(objectSource)) {
            throw ErrorFactory.create("The '{0}' and '{1}' inputs are required!", "BucketSource", "ObjectSource");
        }
        UrlBuilder urlParse = new UrlBuilder(ApiConfig.BASE_URL).setEncoded(true);
        // The URL is marked encoded, so bucket and object names are encoded here (a "/" too).
        urlParse.addPathSegments(new String[]{UrlEncoder.encode(bucketSource), "o", UrlEncoder.encode(objectSource)});
        // The five optional inputs are passed as read to addQueryParameter, in the order shown,
        // under their request parameter names.
        addQueryParameter(urlParse, "generation", taskData.getInput("generation"));
        addQueryParameter(urlParse, "ifGenerationMatch", taskData.getInput("ifgenerationmatch"));
        addQueryParameter(urlParse, "ifGenerationNotMatch", taskData.getInput("ifgenerationnotmatch"));
        addQueryParameter(urlParse, "ifMetagenerationMatch", taskData.getInput("ifmetagenerationmatch"));
        addQueryParameter(urlParse, "ifMetagenerationNotMatch", taskData.getInput("ifmetagenerationnotmatch"));
        ApiRequest api = new ApiRequest(taskData, connectionSettings);
        api.setUrl(urlParse.toString());
        api.send("DELETE", null);
        // These two steps run only if send returns without throwing, so a failed DELETE leaves no
        // Success output and no commit.
        taskData.setOutput("Success", "true");
        taskData.commit();
    }
}
