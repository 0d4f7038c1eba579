/*
 * Downloads storage objects over HTTP and writes one output row per object, either saving the
 * bytes under a local folder or putting them into the row as text. With an object parameter only
 * that object is fetched. Otherwise a query lists the bucket's objects, optionally limited to an
 * updated-date range, and each is downloaded in turn, with names ending in a slash treated as
 * folders. Parameters are read once in execute into fields that downloadObject and localPathFor
 * use later.
 */
package FenraRel;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ObjectDownloadTask extends BaseTask
        implements Task {

    /**
     * Date bounds and their presence flags are set only when the matching parameter is given, and
     * both feed the listing query.
     */
    private DateValue updatedStart;
    private DateValue updatedEnd;
    private boolean hasStart;
    private boolean hasEnd;
    private String localFolder;
    private String bucket;

    String encoding;

    @Override
    public void execute(TaskContext taskContext, TaskConfig taskConfig, TaskOutput taskOutput) throws StorageException {

        setOutput(taskOutput);

        String objectName = parameters.getParameter("object");
        bucket = parameters.getParameter("bucket");
        String updatedStartDate = parameters.getParameter("updatedstartdate");
        String updatedEndDate = parameters.getParameter("updatedenddate");
        localFolder = parameters.getParameter("localfolderpath");
        encoding = parameters.getParameter("encoding");

        // Saving to disk needs the diskio permission, which is checked before any request is made.
        if (ConfigUtils.isNullOrEmpty(localFolder) == false) {
            connection.checkPermission("diskio", "DownloadObject");
        }

        if (ConfigUtils.isNullOrEmpty(updatedStartDate) == false) {
            updatedStart = DateValue.parse(updatedStartDate);
            hasStart = true;
        }

        if (ConfigUtils.isNullOrEmpty(updatedEndDate) == false) {
            updatedEnd = DateValue.parse(updatedEndDate);
            hasEnd = true;
        }

        // Single quotes in the bucket are doubled so the name stays inside the string literal; a
        // null bucket becomes the text null.
        if (ConfigUtils.isNullOrEmpty(objectName)) {
            // without an object name every object of the bucket is downloaded
            String query = "SELECT Name, Updated FROM [Information].[AllObjects] WHERE Bucket='"
                    + String.valueOf(bucket).replace("'", "''") + "'";
            if (hasStart == true) {
                query += " AND Updated >= '" + updatedStart.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz") + "'";
            }

            if (hasEnd == true) {
                query += " AND Updated <= '" + updatedEnd.format("yyyy-MM-dd'T'HH:mm:ss.fffzzz") + "'";
            }

            List<StorageObject> results = QueryRunner.executeQuery(query, connection);
            for (StorageObject o : results) {
                String objName = o.getField("name");
                // Folder entries are not downloaded; they only get a matching local directory, and
                // only when a local folder is set.
                if (!ConfigUtils.endsWith(o.getField("name"), "/", true)) {
                    downloadObject(objName);
                } else if (!ConfigUtils.isNullOrEmpty(localFolder)) {
                    ConfigUtils.createFolder(localPathFor(objName), null);
                }
            }
        } else {
            downloadObject(objectName);
        }
    }

    private String localPathFor(String objectName) throws StorageException {
        // The path is built from the raw object name and then checked through canonical paths.
        // Example: folder /data and name ../x resolve to /x, which neither equals /data nor starts
        // with /data/, so an error is thrown.
        String path = localFolder + "/" + objectName;
        String base;
        String target;
        try {
            base = new File(localFolder).getCanonicalPath();
            target = new File(path).getCanonicalPath();
        } catch (IOException e) {
            throw new StorageException("DownloadObject", ConfigUtils.getExceptionMessage(e), e);
        }
        // Appending the separator stops a sibling such as /data2 from passing the prefix test for
        // /data.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new StorageException("DownloadObject", "The object name '" + objectName + "' resolves to a path outside of the local folder.");
        }
        return path;
    }

    private void downloadObject(String objectName) throws StorageException {

        // Bucket and object name are each passed through UrlEncoder before going into the request
        // path.
        String url = ApiConfig.BASE_URL + "/" + UrlEncoder.encode(bucket)
                + "/o/" + UrlEncoder.encode(objectName)
                + "?alt=media";
        StorageRequest httpRequest = new StorageRequest(parameters, connection.getHttpOptions());
        httpRequest.setUrl(url);
        httpRequest.setAuthorization(UrlEncoder.getAuthorization(parameters));
        HttpRequest httpMessage = new HttpRequest(httpRequest);

        byte[] data = null;
        HttpTransport transport = new HttpTransport();
        try {
            data = transport.send(httpMessage, "GET");
        } catch (StorageException e) {
            // For a 404 or 400 answered with an HTML page and an error body, the exception is
            // rebuilt with that body's text; other failures are rethrown unchanged.
            if (transport.getErrorBody() != null
                    && ConfigUtils.startsWith(httpMessage.getContentType(), "text/html", true)
                    && (httpMessage.getStatusCode() == 404
                    || httpMessage.getStatusCode() == 400)) {
                throw ErrorFactory.createException(e, ConfigUtils.bytesToString(transport.getErrorBody()));
            }
            throw e;
        }

        // Only status 200 counts as success; any other status that did not throw still produces a
        // row, with success false and no data.
        if (httpMessage.getStatusCode() == 200) {
            if (ConfigUtils.isNullOrEmpty(localFolder) == false) {
                String localPath = localPathFor(objectName);
                // Parent directories are created first, so objects with slashes in their names
                // land in nested folders.
                ConfigUtils.ensureDirectory(ConfigUtils.getParentPath(localPath));
                FileStore.write(output, data, localPath, 2);
                output.setColumn("DownloadedObjectLocalPath", ConfigUtils.combinePath(localFolder, objectName));
            } else {
                // With BASE64 the bytes are first turned into a string, and that string is
                // Base64-encoded.
                if (ConfigUtils.equalsIgnoreCase(this.encoding, "BASE64")) {
                    output.setColumn("FileData", ConfigUtils.base64Encode(ConfigUtils.bytesToString(data)));
                } else {
                    // Without an encoding the object's bytes are read as UTF-8 text.
                    output.setColumn("FileData", CodecUtil.bytesToString(data));
                }
                // No file was written, so the path column is set to null.
                output.setColumn("DownloadedObjectLocalPath", null);
            }
            output.setColumn("success", "true");
            output.setColumn("object", objectName);
            output.commitRow();
        } else {
            output.setColumn("success", "false");
            output.setColumn("object", objectName);
            output.commitRow();
        }
    }
}
