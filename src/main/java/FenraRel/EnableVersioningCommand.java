package FenraRel;

/**
 * The EnableVersioning procedure: an UpdateBucket of the bucket that sets VersioningEnabled.
 */
public class EnableVersioningCommand extends UpdateBucketRequest {
   @Override
   public void execute(TaskContext context, TaskConfig config, TaskOutput output) throws StorageException {
      // Set before the parent runs, so the update it sends carries the flag.
      config.setParameter("versioningEnabled", "true");
      super.execute(context, config, output);
   }
}
