/*
 * Sends a DELETE request for this task's storage path with an empty accepted status code list and
 * the options from the task's own settings field, not the settings parameter. It then reports one
 * unit of progress.
 */
package FenraRel;

public class DeleteObjectTask extends AbstractTask implements Task {

	@Override
	public void execute( TaskContext context,
			TaskConfig settings, TaskOutput results )
					throws StorageException {
		executeAware( results );
		DeleteRequest request = new DeleteRequest( this.storage, this.path );
		RequestMetas headers = request
				.getHeaders();
		headers.setAcceptedStatusCodes(
				new int[] {  } );
		request.setOptions( this.settings.getOptions() );
		request.send( "DELETE", null );
			
		TaskUtils.reportProgress( this.storage, 1 );
		
	} // execute

} // DeleteObjectTask
