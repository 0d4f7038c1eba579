/*
 * Tests resuming B2 large-file uploads. A part is made to fail once, the upload throws, and an
 * upload object configured with getResumableUploadState continues with the rest of the source. A
 * result from finishLargeFile equal to the source shows that no part was lost or sent twice.
 */
package FenraRel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Random;
import org.junit.jupiter.api.Test;
import standin.B2StandIn;

class B2ResumableUploadTest
{
  /**
   * 5242880 bytes is 5 × 1024 × 1024, used as FragmentSize, so each full part holds one PART of
   * the source.
   */
  private static final int PART = 5242880;

  @Test
  void largeFileResumesAfterAFailedPart() throws Exception
  {
    B2StandIn b2 = new B2StandIn();
    try
    {
      // This gives two full parts and a 1000-byte third part; part 2 fails on its first try.
      byte[] source = new byte[2 * PART + 1000];
      new Random(7).nextBytes(source);
      String fileId = b2.startLargeFile("big.bin");
      String[] partUrl = b2.getUploadPartUrl(fileId);
      b2.failPartOnce(2);

      B2ResumableUpload first = new B2ResumableUpload(null, null);
      first.config("APIURL=" + b2.getUrl());
      first.config("FragmentSize=" + PART);
      // The state joins the file id, 1, and both values from getUploadPartUrl with the <#[|]#>
      // separator.
      first.config("ResumableUploadState=" + fileId + "<#[|]#>1<#[|]#>" + partUrl[0] + "<#[|]#>" + partUrl[1]);
      CloudStorageException e = assertThrows(CloudStorageException.class,
        () -> first.upload(new ByteArrayInputStream(source)));
      // The failed part is expected to surface code 600; if it does not, the message is shown.
      assertEquals(600, e.getCode(), e.getMessage());
      String state = first.getResumableUploadState();

      B2ResumableUpload resumed = new B2ResumableUpload(null, null);
      resumed.config("APIURL=" + b2.getUrl());
      resumed.config("FragmentSize=" + PART);
      resumed.config("ResumableUploadState=" + state);
      // The stream starts at offset PART, the first byte of part 2, because part 1 was stored
      // before the failure.
      resumed.upload(new ByteArrayInputStream(source, PART, source.length - PART));

      assertArrayEquals(source, b2.finishLargeFile(fileId));
    }
    finally
    {
      b2.stop();
    }
  }

  @Test
  void uploadInterruptedTwiceFinishesFromTheStateReadEachTime() throws Exception
  {
    B2StandIn b2 = new B2StandIn();
    try
    {
      // This gives four parts; parts 2 and 3 each fail once, so the same upload object has to
      // resume twice.
      byte[] source = new byte[3 * PART + 1000];
      new Random(7).nextBytes(source);
      String fileId = b2.startLargeFile("big.bin");
      String[] partUrl = b2.getUploadPartUrl(fileId);
      b2.failPartOnce(2);
      b2.failPartOnce(3);

      B2ResumableUpload upload = new B2ResumableUpload(null, null);
      upload.config("APIURL=" + b2.getUrl());
      upload.config("FragmentSize=" + PART);
      upload.config("ResumableUploadState=" + fileId + "<#[|]#>1<#[|]#>" + partUrl[0] + "<#[|]#>" + partUrl[1]);
      assertThrows(CloudStorageException.class, () -> upload.upload(new ByteArrayInputStream(source)));
      // After each failure the state is read back and passed in again, each time with the source
      // starting at the first part not yet stored.
      upload.config("ResumableUploadState=" + upload.getResumableUploadState());
      assertThrows(CloudStorageException.class, () -> upload.upload(new ByteArrayInputStream(source, PART, source.length - PART)));
      upload.config("ResumableUploadState=" + upload.getResumableUploadState());
      upload.upload(new ByteArrayInputStream(source, 2 * PART, source.length - 2 * PART));

      assertArrayEquals(source, b2.finishLargeFile(fileId));
    }
    finally
    {
      b2.stop();
    }
  }

  @Test
  void resumesFromTheShortStateWithTheAccountToken() throws Exception
  {
    B2StandIn b2 = new B2StandIn();
    try
    {
      byte[] source = new byte[PART + 1000];
      new Random(7).nextBytes(source);
      String fileId = b2.startLargeFile("big.bin");

      B2ResumableUpload upload = new B2ResumableUpload(null, null);
      upload.config("APIURL=" + b2.getUrl());
      upload.config("AccountAuthToken=" + b2.getAccountToken());
      upload.config("FragmentSize=" + PART);
      // Only two fields and no part URL, with AccountAuthToken configured for this case.
      upload.config("ResumableUploadState=" + fileId + "<#[|]#>1");
      upload.upload(new ByteArrayInputStream(source));

      assertArrayEquals(source, b2.finishLargeFile(fileId));

      // A query pair with an empty value keeps its name.
      fileId = b2.startLargeFile("tagged.bin");
      String[] partUrl = b2.getUploadPartUrl(fileId);
      // The part URL gets a "tag" query pair with an empty value, which b2 is expected to receive
      // as "tag=".
      upload.config("ResumableUploadState=" + fileId + "<#[|]#>1<#[|]#>" + partUrl[0] + "?tag=<#[|]#>" + partUrl[1]);
      upload.upload(new ByteArrayInputStream(source));
      assertEquals("tag=", b2.lastPartQuery);
    }
    finally
    {
      b2.stop();
    }
  }
}
