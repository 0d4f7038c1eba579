package FenraRel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class UploadObjectCommand extends BaseTask implements Task {
  private String folderPath;
  private String bucket;
  private int simpleUploadLimit;
  private String localFilePath;
  private boolean signUrl;
  private String expiresIn;


  /**
   * Uploads a regular object to the specified bucket
   * @param   context                 the context for this request.
   * @param   config                  the config for this request.
   * @param   output                  the output from this request.
   */
  @Override
  public void execute( TaskContext context,  TaskConfig config,  TaskOutput output ) throws StorageException {
    initialize(output);
    connection.checkConstraint( item.getString("ConstraintType"), "UploadObject" );

    folderPath = settings.get( "FolderPath" );
    bucket = settings.get( "Bucket" );
    expiresIn = settings.get( "ExpiresIn" );
    signUrl = Utils.toBoolean( settings.get( "GetSignedUrl" ), false );
    if(Utils.isEmpty(bucket)) {
      throw ErrorFactory.argumentError("{0} is required for this operation.", "Bucket");
    }
    // Signing needs a non-empty expiry and a JWT certificate, so both are checked before any
    // upload starts rather than failing after the data is sent.
    if(signUrl) {
      if(Utils.isEmpty(expiresIn)) {
        throw ErrorFactory.argumentError("Expiration time needs to be set and can not be more than 7d and should be greater than 0.");
      }
      String authScheme = connection.getProperty("AuthScheme");
      if(!Utils.contains(new String[]{"OAuthJWT", "Auto"}, authScheme, true) || Utils.isEmpty(connection.getProperty("OAuthJWTCert"))) {
        throw ErrorFactory.unsupported("'{0}' is supported only when the OAuthScheme is set to '{1}'.", "GetSignedURL", "OAuthJWT");
      }
    }

    // Falls back to 5242880 bytes (5 MiB) when the connection sets no SimpleUploadLimit; the same
    // value becomes the uploader's chunk size.
    simpleUploadLimit = connection.getIntProperty("SimpleUploadLimit", 5242880);
    // Values below 262144 bytes (256 KiB) are raised to that floor, so a setting of 1000 still
    // sends 262144-byte chunks.
    if (simpleUploadLimit < 262144)
    {
      simpleUploadLimit = 262144;
    }

    // A caller-supplied stream takes priority over every local path setting; such a stream is
    // never closed here.
    InputStream contentStream = (InputStream)item.getValue( "stream:contentstream" );
    if( contentStream != null ){
      // Streaming case
      String objectName = item.getString( "ObjectName" );
      if( Utils.isEmpty(objectName) ) {
        throw ErrorFactory.argumentError("{0} is required for this operation.", "ObjectName");
      }
      if( !Utils.isEmpty(folderPath) ){
        // Joins folder and name with exactly one slash, so "a" or "a/" plus "b.txt" both give
        // "a/b.txt".
        objectName = folderPath + (folderPath.endsWith("/") ? "" : "/") + objectName;
      }
      uploadStream(objectName, settings.get("ContentType"), contentStream, false);

    } else {
      // Local files
      connection.checkConstraint( "diskio", "UploadObject" );
      String aggregate = item.getString( "ObjectInformationAggregate" );
      localFilePath = settings.get( "LocalFilePath" );

      if(!Utils.isEmpty(aggregate)) {
        // Bulk send from an aggregate
        DataTable table = null;
        try
        {
          table = connection.getTableReader().readTable( ResultRequest.parse(aggregate ).getContent() );
        } catch( Exception e ) {
          throw ErrorFactory.wrap( e );
        }
        // An aggregate with no rows uploads nothing and raises no error.
        if(table.getRowCount() > 0) {
          int localPathIndex = table.getColumnIndex("localfilepath");
          int contentTypeIndex = table.getColumnIndex("contenttype");

          // Upload each listed file
          while(table.next()) {
            // Every row must carry a local path; the first row without one aborts the loop,
            // leaving earlier rows already uploaded.
            if(!table.hasValue(table.getColumnIndex("localfilepath"))) {
              throw ErrorFactory.argumentError("{0} is required for this operation.", "LocalFolderPath");
            }
            // A missing content type is passed as null so the type is left for the uploader to
            // work out.
            String contentType = table.hasValue(contentTypeIndex) ? table.getString(contentTypeIndex) : null;
            // The row's path plays the part of LocalFilePath: a folder's files are named relative to it.
            localFilePath = table.getString(localPathIndex);
            uploadPath(table.getString(localPathIndex), contentType);
          }
        }
      } else {
        // No aggregate; upload a single path
        if( Utils.isEmpty(localFilePath) ) {
          throw ErrorFactory.argumentError("{0} is required for this operation.", "LocalFilePath");
        }
        uploadPath(localFilePath, settings.get("ContentType"));
      }
    }
  } // execute


  /**
   * Uploads a file or folder
   * @param   path                    the folder or file path to upload.
   * @param   contentType             the content type for all files being uploaded. Leave null to have the content type detected automatically.
   */
  private void uploadPath(String path, String contentType) throws StorageException {
    // Directories are walked recursively; the content type is passed down to every file found.
    try {
      if(Utils.isDirectory(path)) {
        // Folder
        // Subfolders
        for(String folder : Utils.listDirectories(path, "*")) {
          // Subfolders are uploaded before the files of the current folder.
          uploadPath(folder, contentType);
        }

        // Files
        for(String file : Utils.listFiles(path, "*")) {
          // Passing false keeps the path relative to LocalFilePath, so the folder structure is
          // kept in the object name.
          uploadFile(file, false, contentType);
        }

      } else {
        // File
        uploadFile(path, true, contentType);
      }
    }
    catch(IOException ioe) { throw ErrorFactory.wrap(ioe); }
  } // uploadPath

  /**
   * Uploads a file
   * @param   path                    the file path to upload.
   * @param   getPathFromProperty     indicates if the uploaded file name be just the base file name and ignore the parent folder structure; usually only set false for individual file names.
   * @param   contentType             the content type for the file. Leave null to have the content type detected automatically.
   */
  private void uploadFile(String path, boolean getPathFromProperty, String contentType) throws StorageException, IOException {
    // Get the file name
    String objectName = "";
    // For a single named file only the base file name is used; a folder's files keep their path
    // relative to LocalFilePath (below FolderPath when one is set).
    if (getPathFromProperty)
    {
      objectName = Utils.getFileName(path);
    }
    else
    {
      // Windows separators become "/" and a leading slash is stripped, so "sub\\a.txt" maps to
      // "sub/a.txt".
      objectName = Utils.getRelativePath(path, localFilePath);
      objectName = Utils.replace(objectName, "\\", "/");
      if(Utils.startsWith(objectName, "/", true)) {
        objectName = objectName.substring(1);
      }
    }
    if(!Utils.isEmpty(folderPath)) {
      objectName = folderPath + (folderPath.endsWith("/") ? "" : "/") + objectName;
    }

    // Open the file
    FileInputStream inputStream = null;
    try
    {
      inputStream = new FileInputStream(path);
    }
    catch(FileNotFoundException fnfe) { throw ErrorFactory.wrapWithMessage( fnfe, "Error reading the file for upload." ); }

    // Send the file
    uploadStream(objectName, contentType, inputStream, true);
  } // uploadFile

  /**
   * Uploads a stream to the specified path
   * @param   objectName              the path to use for the uploaded data.
   * @param   contentType             the content type for the file. Leave null to have the content type detected automatically.
   * @param   contentStream           the stream to upload.
   * @param   localFile               whether or not the stream was created from a local file; these loaded streams will be closed locally.
   */
  private void uploadStream(String objectName, String contentType, InputStream contentStream, boolean localFile) throws StorageException {
    try {
      // Upload
      String dataPath = "gs://" + bucket + "/" + objectName;

      ObjectRequestBuilder rb = new ObjectRequestBuilder(item, settings, dataPath);
      rb.setParameter("ChunkSizeB", Utils.intToString(simpleUploadLimit));
      MediaUploader mediaUploader = rb.createUploader();
      // The reported object name is the object path, which is also what gets signed.
      String object = rb.getObjectPath();
      UploadTarget target = new UploadTarget(rb.getBucketName(), rb.getObjectPath(), object, true);
      if(!Utils.isEmpty(contentType)) {
        target.setProperty("contentType", contentType, false);
      }

      // The success fields and optional signed URL are set only after the upload call returns.
      mediaUploader.upload(target, contentStream);

      // Record the result
      item.put("success", "true");
      item.put("object", object);

      if(signUrl){
        //Sign the url
        SignedUrlBuilder builder = new SignedUrlBuilder();
        builder.setExpirationFromString(expiresIn);
        builder.configure(item, "get", bucket, object, "", new Hashtable<String, String>());
        item.put("SignedURL", builder.getSignedUrl());
      }
      item.emit();
    } catch( Exception e ) {
      throw ErrorFactory.wrap( e );
    } finally {
      // Only streams opened from local files are closed; a close failure is ignored so it cannot
      // mask an upload error.
      if( localFile ) {
        try {
          contentStream.close();
        } catch( Exception e ){}
      }
    }
  } // uploadStream
}
