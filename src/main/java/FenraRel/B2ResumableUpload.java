/*
 * Uploads a file to B2 in numbered parts over a REST connection and can resume an upload from a
 * saved state string. An account token authorises the API calls, while each part is sent to an
 * upload URL with its own upload token, fetched through the API when missing. uploadPhase records
 * which token the current request uses, so throwServerError knows which cached token to drop and
 * which error code to raise; uploadFragment answers code 702 by fetching a new upload URL and
 * resending the part once. Every request goes through sendRequest, which builds the URL, rebuilds
 * the headers, and finally resets the per-request state back to phase 0.
 */
package FenraRel;

import java.util.Vector;

public class B2ResumableUpload extends RestConnection
    implements TransferListener
{
    private DataBuffer requestBuffer     = new DataBuffer();
    private Vector pendingParts           = new Vector();
    private Vector completedParts         = new Vector();
    private Vector extraParams            = new Vector();
    private Vector extraHeaders           = new Vector();
    private Vector fileParts              = new Vector();
    private Vector urlParams              = new Vector();
    private TextBuffer baseUrl              = new TextBuffer();
    private TextBuffer apiUrlBuf            = new TextBuffer();
    private TextBuffer keyBuf               = new TextBuffer();
    private TextBuffer nameBuf              = new TextBuffer();
    private TextBuffer modifiedTimeBuf      = new TextBuffer();
    private TextBuffer uploadName          = new TextBuffer();
    private TextBuffer pendingBuf           = new TextBuffer();
    private TextBuffer downloadAuthToken    = new TextBuffer();
    private TextBuffer downloadUrl          = new TextBuffer();
    /**
     * Passed to computeHash together with the incoming chunk when the SHA-1 of a part is computed.
     */
    private DataChunk sourceStream = new DataChunk();
    private TextBuffer sha1Buf              = new TextBuffer();
    private TextBuffer ifRevisionBuf        = new TextBuffer();
    private boolean      listWithMetadata = false;
    private int          maxAppKeyResults = -1;
    private int          maxPartResults   = -1;
    private int          maxResults       = -1;
    private TextBuffer headerNameBuf        = new TextBuffer();
    private TextBuffer headerValueBuf       = new TextBuffer();
    private boolean      sendMetadataOnCopy;
    /**
     * -1 means no limit has been set; the setter rejects anything below -1.
     */
    protected long       simpleUploadLimit;
    /**
     * Despite its name this holds the caller's extra request headers as raw "Name: value" lines;
     * parseOtherHeaders turns them into header entries before each request.
     */
    private TextBuffer rawResponseHeaders  = new TextBuffer();
    private TextBuffer rawHeaderBuf         = new TextBuffer();
    private TextBuffer uploadAuthToken     = new TextBuffer();
    private TextBuffer fileId               = new TextBuffer();
    private TextBuffer uploadUrl           = new TextBuffer();
    /**
     * Number of the next part to send; it advances only after a part has been sent, and a saved
     * state carries it.
     */
    private int partNumber;
    /**
     * Set only when the parent also listens for transfers, so onTransfer can forward progress to
     * it.
     */
    private TransferListener listener        = null;
    /**
     * 0 = account request using accountAuthToken as auth, 1 and 2 = intermediate phases, 3 = part upload;
     * throwServerError uses it to pick what to clear.
     */
    private int uploadPhase          = 0;
    /**
     * Used as the Authorization value for every request made in phase 0, and cleared when the
     * server reports that it is bad or expired in that phase.
     */
    private TextBuffer accountAuthToken            = new TextBuffer();
    private boolean started;
    /**
     * While true, resetUploadPhase clears only the headers and URL parameters instead of calling
     * the base reset, so the retry inside uploadFragment keeps the rest of the connection state.
     */
    private boolean retryingUpload;
    private int                     unusedCounter;

    /**
     * resetState runs last so that every field starts from its default, whatever the base
     * constructor did.
     */
    public B2ResumableUpload(
        Object parent, Object settings)
    {
        super(parent, settings);

        if (parent instanceof TransferListener)
        {
            listener = (TransferListener)parent;
        }

        resetState();
    }

    //---------------------------------------------------------------------------
    // Private
    //---------------------------------------------------------------------------

    private void resetState()
    {
        // Called from the constructor and from reset, it returns every setting, buffer and list to
        // its default, including the resumable state and all cached tokens.
        started        = false;
        uploadPhase    = 0;

        fragmentSize     = -1;
        unusedCounter     = -1;

        listWithMetadata  = false;
        maxAppKeyResults      = -1;
        maxPartResults        = -1;
        maxResults            = -1;
        partNumber        = 0;
        followRedirects         = true;
        sendMetadataOnCopy = false;
        simpleUploadLimit = -1;
        retryingUpload     = false;

        requestBuffer.reset();
        baseUrl.clear();
        apiUrlBuf.clear();
        pendingParts.clear();

        keyBuf.clear();
        nameBuf.clear();
        modifiedTimeBuf.clear();
        uploadName.clear();
        pendingBuf.clear();
        completedParts.clear();
        downloadAuthToken.clear();
        downloadUrl.clear();

        sourceStream.clear();
        sha1Buf.clear();
        extraParams.clear();
        ifRevisionBuf.clear();
        extraHeaders.clear();
        headerNameBuf.clear();
        fileParts.clear();
        headerValueBuf.clear();
        urlParams.clear();
        rawResponseHeaders.clear();
        rawHeaderBuf.clear();

        accountAuthToken.clear();
        uploadAuthToken.clear();
        fileId.clear();
        uploadUrl.clear();
    }

    @Override
    public String getUploadName()
    {
        return uploadName.value();
    }

    @Override
    public void setUploadName(String newValue)
    {
        uploadName.set(newValue);
    }

    @Override
    public int getFragmentSize()
    {
        return fragmentSize;
    }

    /**
     * 5242880 is 5 * 1024 * 1024, the smallest part size accepted; anything smaller throws error
     * 202.
     */
    @Override
    public void setFragmentSize(int newValue)
    {
        if (newValue < 5242880 ||
            newValue > Integer.MAX_VALUE)
        {
            throw new CloudStorageException(
                202,
                    "Valid values for FragmentSize are 5242880 to 2147483647, inclusive.");
        }

        fragmentSize = newValue;
    }

    private int getMaxAppKeyResults()
    {
        return maxAppKeyResults;
    }

    /**
     * The list limits share one rule: -1 means unset, otherwise the value must lie between 1 and
     * the maximum, inclusive.
     */
    private void setMaxAppKeyResults(int newValue)
    {
        if ((newValue != -1 && newValue < 1)     ||
            newValue > 10000)
        {
            throw new CloudStorageException(
                202,
                    "Valid values for MaxAppKeyResults are -1 or 1-10000 (inclusive).");
        }

        maxAppKeyResults = newValue;
    }

    private int getMaxPartResults()
    {
        return maxPartResults;
    }

    private void setMaxPartResults(int newValue)
    {
        if ((newValue != -1 && newValue < 1)         ||
            newValue > 1000)
        {
            throw new CloudStorageException(
                202,
                    "Valid values for MaxPartResults are -1 or 1-1000 (inclusive).");
        }

        maxPartResults = newValue;
    }

    private int getMaxResults()
    {
        return maxResults;
    }

    private void setMaxResults(int newValue)
    {
        if ((newValue != -1 && newValue < 1)  ||
            newValue > 10000)
        {
            throw new CloudStorageException(
                202,
                    "Valid values for MaxResults are -1 or 1-10000 (inclusive).");
        }

        maxResults = newValue;
    }

    @Override
    public String getOtherHeaders()
    {
        return rawResponseHeaders.value();
    }

    @Override
    public void setOtherHeaders(String newValue)
    {
        rawResponseHeaders.set(newValue);
    }

    @Override
    public void setDescription(String newValue)
    {
        description.set(newValue);
    }

    public String getResumableUploadState()
    {
        // A state exists only once at least one part number and a file id are known; otherwise the
        // empty string is returned.
        if (partNumber > 0 && fileId.length() != 0)
        {
            stateBuffer.set(fileId.value());
            stateBuffer.append("<#[|]#>");
            // Fields are joined with the "<#[|]#>" separator, so file id "abc" at part 3 gives
            // "abc<#[|]#>3", with the upload URL and token appended as two more fields when both
            // are cached.
            stateBuffer.appendInt(partNumber);

            //  We have uploadUrl and uploadAuthToken.
            if (uploadUrl.length() > 0 && uploadAuthToken.length() > 0)
            {
                stateBuffer.append("<#[|]#>");
                stateBuffer.append(uploadUrl.value());
                stateBuffer.append("<#[|]#>");
                stateBuffer.append(uploadAuthToken.value());
            }

            return stateBuffer.value();
        }

        return "";
    }

    /**
     * Accepts exactly the two-field or four-field form produced by getResumableUploadState; any
     * other field count or a part number of zero or less throws error 202.
     */
    public void setResumableUploadState(String newValue)
    {
        StringList parts   = new StringList();

        split(
            newValue, "<#[|]#>", parts);

        if (parts.size() != 2 && parts.size() != 4)
        {
            throw new CloudStorageException(
                202,
                    "Invalid ResumableUploadState value.");
        }

        fileId.set(parts.get(0));
        partNumber    = parts.getInt(1);

        if (partNumber <= 0)
        {
            throw new CloudStorageException(
                202,
                    "Invalid ResumableUploadState value.");
        }
        else if (parts.size() == 4)
        {
            // A two-field state leaves any cached upload URL and token untouched; a four-field
            // state replaces them.
            uploadUrl.set(parts.get(2));
            uploadAuthToken.set(parts.get(3));
        }
    }

    public long getSimpleUploadLimit()
    {
        return simpleUploadLimit;
    }

    public void setSimpleUploadLimit(long newValue)
    {
        // -1 is the only negative value allowed.
        if (newValue < -1)
        {
            throw new CloudStorageException(
                202,
                    "Invalid SimpleUploadLimit value.");
        }

        simpleUploadLimit = newValue;
    }

    //---------------------------------------------------------------------------
    // Protocol
    //---------------------------------------------------------------------------

    @Override
    public void reset()
    {
        // The base class is reset first and this class's own state after it.
        super.reset();
        resetState();
    }

    /**
     * A get returns the current value as a string, while a set stores the value and returns the
     * empty string; names handled here fall through to the base class.
     */
    @Override
    protected String config(ConfigEntry param)
        throws CloudStorageException
    {
        if (param.matches("AccountAuthToken"))
        {
            if (param.isGet())
            {
                return accountAuthToken.value();
            }
            accountAuthToken.set(param.getString());
        }
        else if (param.matches("APIURL") || param.matches("URL"))
        {
            if (param.isGet())
            {
                return baseUrl.value();
            }
            baseUrl.set(param.getString());
        }
        else if (param.matches("APIVersion") && param.isGet())
        {
            // APIVersion is read-only here; a set of APIVersion goes on to the base class.
            return "v2";
        }
        else if (param.matches("ClientModifiedTime"))
        {
            if (param.isGet())
            {
                return modifiedTimeBuf.value();
            }
            modifiedTimeBuf.set(param.getString());
        }
        else if (param.matches("DownloadAuthToken"))
        {
            if (param.isGet())
            {
                return downloadAuthToken.value();
            }
            downloadAuthToken.set(param.getString());
        }
        else if (param.matches("DownloadURL"))
        {
            if (param.isGet())
            {
                return downloadUrl.value();
            }
            downloadUrl.set(param.getString());
        }
        else if (param.matches("FragmentSize"))
        {
            if (param.isGet())
            {
                return "" + getFragmentSize();
            }
            setFragmentSize(param.getInt());
        }
        else if (param.matches("IfRevision"))
        {
            if (param.isGet())
            {
                return ifRevisionBuf.value();
            }
            ifRevisionBuf.set(param.getString());
        }
        else if (param.matches("ListWithMetadata"))
        {
            if (param.isGet())
            {
                return listWithMetadata ? "True" : "False";
            }

            listWithMetadata = param.getBoolean();
        }
        else if (param.matches("MaxAppKeyResults"))
        {
            if (param.isGet())
            {
                return "" + getMaxAppKeyResults();
            }

            setMaxAppKeyResults(param.getInt());
        }
        else if (param.matches("MaxPartResults"))
        {
            if (param.isGet())
            {
                return "" + getMaxPartResults();
            }

            setMaxPartResults(param.getInt());
        }
        else if (param.matches("MaxResults"))
        {
            if (param.isGet())
            {
                return "" + getMaxResults();
            }

            setMaxResults(param.getInt());
        }
        else if (param.matches("ResumableUploadState"))
        {
            if (param.isGet())
            {
                return getResumableUploadState();
            }

            setResumableUploadState(param.getString());
        }
        else if (param.matches("SendMetadataOnCopy"))
        {
            if (param.isGet())
            {
                return sendMetadataOnCopy ? "True" : "False";
            }

            sendMetadataOnCopy = param.getBoolean();
        }
        else if (param.matches("SimpleUploadLimit"))
        {
            if (param.isGet())
            {
                return "" + getSimpleUploadLimit();
            }

            setSimpleUploadLimit(param.getLong());        
        }
        else
        {
            return super.config(param);
        }

        return "";
    }

    /**
     * Sets buf to the base URL followed by "/b2api/v2/" and the given call name, so
     * "b2_get_upload_url" gives "<base>/b2api/v2/b2_get_upload_url".
     */
    private void appendBaseUrl(
        String segments, TextBuffer buf)
    {
        buf.set(baseUrl.value());
        buf.append("/b2api/" );
        buf.append("v2");
        buf.appendChar('/' );
        buf.append(segments);
    }

    private void computeSha1(
        String groupKey, DataChunk newSourceStream, TextBuffer buf)
    {
        computeHash(
            "sha1", groupKey, newSourceStream,
                sourceStream, false, false, buf);
    }

    /**
     * The uploadUrl buffer first holds the API call's own address and is then overwritten with the
     * upload URL from the JSON reply, so a stale value never survives a fetch; partFetch chooses
     * between the part call keyed by fileId and the plain call keyed by bucketId.
     */
    private void fetchUploadUrl(
        String fileId, boolean partFetch,
        TextBuffer uploadUrl, TextBuffer authToken)
    {
        appendBaseUrl(partFetch ?
            "b2_get_upload_part_url" :
                "b2_get_upload_url", uploadUrl);

        addParam(partFetch ?
            "fileId" : "bucketId",
                fileId);

        // This request runs in phase 0, so it is authorised with the account token.
        sendJsonRequest(uploadUrl.value(), 1, "");
        setJsonPath("/json/uploadUrl");
        uploadUrl.set(getJsonValue());
        setJsonPath("/json/authorizationToken");
        authToken.set(getJsonValue());
    }

    /**
     * The SHA-1 is computed once and reused on the retry, so a resent part carries the same
     * checksum header.
     */
    @Override
    protected void uploadFragment(DataChunk newSourceStream, long partSize)
    {
        TextBuffer hexBuf = new TextBuffer();

        try
        {
            // A state without an upload URL and token gets them first.
            if (uploadUrl.length() == 0)
            {
                fetchUploadUrl(
                    fileId.value(), true, uploadUrl, uploadAuthToken);
            }

            computeSha1("", newSourceStream, hexBuf);
            sendPart(newSourceStream, hexBuf.value());
        }
        catch (CloudStorageException e)
        {
            // Refresh upload auth token and try again
            if (e.getCode() == 702)
            {
                // Set before resetUploadPhase so that the reset keeps the connection state and
                // clears only the headers and URL parameters of the failed attempt.
                retryingUpload = true;
                resetUploadPhase();

                fetchUploadUrl(
                    fileId.value(), true, uploadUrl, uploadAuthToken);

                sendPart(newSourceStream, hexBuf.value());
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            retryingUpload = false;
            // Runs on success and failure alike, so the next call always starts in phase 0 with
            // retry mode off.
            resetUploadPhase();
        }
    }

    private void sendPart(DataChunk newSourceStream, String sha1Hex)
    {
        // Phase 3 stops sendRequest from applying the account token and tells throwServerError to
        // drop the upload URL and token on an auth error.
        uploadPhase = 3;
        super.setAuthorization(uploadAuthToken.value());
        addIntHeader("X-Bz-Part-Number", partNumber);
        addHeader("X-Bz-Content-Sha1", sha1Hex);

        sendRequest(
            uploadUrl.value(), 2, newSourceStream.getBytes(),
                newSourceStream.length(), true);

        // Byte count and part number advance only after sendRequest returns, so a failed part
        // keeps its number for the retry or a saved state.
        bytesSent += newSourceStream.length();
        partNumber++;
    }

    /**
     * URL parameters queued in urlParams and the pairs already in the query string are both passed
     * to addParam, the query is cut off, and the entries of params are then appended URL-encoded
     * after '?' and '&'.
     */
    private void buildUrl(String url, TextBuffer out)
    {
        out.set(url);
        out.normalize();

        for (int i=0; i<urlParams.size(); i++)
        {
            NameValue param =
                (NameValue)urlParams.get(i);

            addParam(param.getName(), param.getValue());
        }

        int qIndex = out.indexOf('?');

        if (qIndex > -1)
        {
            StringList params = new StringList();
            split(out.substring(qIndex+1), "&", params);

            // Cropping at qIndex drops the '?' and everything after it, leaving only the path for
            // the rebuilt query.
            out.crop(0, qIndex);

            TextBuffer nameBuf   = new TextBuffer();
            TextBuffer valueBuf = new TextBuffer();

            for (int i=0; i<params.size(); i++)
            {
                nameBuf.set(params.get(i));

                int eqIndex = nameBuf.indexOf('=');

                // no '=' or a trailing '=' gives an empty value; a leading '=' is skipped
                if (eqIndex < 0 || eqIndex >= nameBuf.length()-1)
                {
                    valueBuf.clear();
                    if (eqIndex > 0) nameBuf.crop(0, eqIndex);
                }
                else if (eqIndex > 0)
                {
                    // Only the first '=' splits a pair, so "a=b=c" gives name "a" and value "b=c".
                    valueBuf.set(nameBuf.substring(eqIndex+1));
                    nameBuf.crop(0, eqIndex);
                }
                else continue;

                addParam(nameBuf.value(), valueBuf.value());
            }
        }

        for (int i=0; i<params.size(); i++)
        {
            NameValue param =
                (NameValue)params.get(i);

            out.appendChar(i > 0 ? '&' : '?' );
            out.appendUrlEncoded(param.getName());
            out.appendChar('=' );
            out.appendUrlEncoded(param.getValue());
        }
    }

    /**
     * Lines are split on CRLF with empty lines skipped; a line with a colon starts a new header
     * whose name runs up to the colon and whose value is the trimmed rest.
     */
    protected void parseOtherHeaders()
    {
        TextBuffer line = new TextBuffer();
        Tokenizer lines    = new Tokenizer();
        Header prop = null;

        lines.init(
            rawResponseHeaders.value(), "\r\n");

        lines.setSkipEmpty(true);

        while (lines.hasNext())
        {
            line.set(lines.next());
            int valueSep = line.indexOf(':');

            // if there is no value separator and the object is null
            // keep the part and add it to the previous header.
            if (valueSep < 0)
            {
                // A line without a colon is folded into the previous header with one space, so
                // "X-A: 1" followed by "  2" gives the value "1 2"; such a line before any header
                // is dropped.
                if (prop != null)
                {
                    line.trim();
                    prop.appendValue( " ");
                    prop.appendValue(line.value());
                }
            }
            else
            {
                prop     = new Header();
                prop.setName(line.value(), valueSep);

                line.removeFirst(valueSep+1);
                line.trim();
                prop.setValue(line.value());

                headers.add(prop);
            }
        }
    }

    /**
     * Serialises every header back into "Name: value" lines ending in CRLF.
     */
    private void applyHeaders()
    {
        TextBuffer buf = new TextBuffer();
        NameValue header = null;

        for (int i=0; i<headers.size(); i++)
        {
            header = (NameValue)headers.get(i);
            buf.append(header.getName());
            buf.append(": ");
            buf.append(header.getValue());
            buf.append("\r\n");
        }

        // Goes to the base setter directly, because this class's setOtherHeaders override stores
        // the caller's raw headers instead.
        super.setOtherHeaders(buf.value());
    }

    @Override
    protected void sendRequest(
        String url, int method,
            byte[] buf, int bufLength, boolean removeStream)
    {
        // A negative length means the whole buffer is sent.
        if (bufLength < 0)
        {
            bufLength = buf.length;
        }

        TextBuffer urlBuf = new TextBuffer();

        try
        {
            //---------------------------------------------------------------------------
            //  Add the auth token header.
            //---------------------------------------------------------------------------

            if (uploadPhase == 0)
            {
                setAuthorization(accountAuthToken.value());
            }

            // URL first and headers after, so parameters and headers queued for this request are
            // all in place before execute.
            buildUrl(url, urlBuf);
            parseOtherHeaders();
            applyHeaders();

            setUrl(urlBuf.value());
            setBody(buf, 0, bufLength);
            execute(method, removeStream);
        }
        finally
        {
            if (!keepAlive)
            {
                disconnect();
            }

            finishRequest();
            // Each request ends back in phase 0, so a caller that needs another phase must set it
            // again before the next request.
            resetUploadPhase();
        }
    }

    @Override
    protected void resetUploadPhase()
    {
        uploadPhase = 0;

        // In retry mode only the failed request's headers and URL parameters are cleared; in both
        // modes the content type, encoding, authorization, upload name, extra headers and
        // description are emptied.
        if (retryingUpload)
        {
            headers.clear();
            urlParams.clear();
        }
        else
        {
            super.resetUploadPhase();
        }

        super.setContentType( "");
        super.setContentEncoding( "");
        super.setAuthorization( "");
        super.setUploadName( "");
        super.setOtherHeaders( "");
        super.setDescription( "");
    }

    @Override
    protected void throwServerError(TextBuffer headerBuf)
    {
        TextBuffer errBuf = new TextBuffer();

        // If the JSON cannot be parsed the message becomes a fixed text, which then matches none
        // of the token or busy checks and ends as error 600.
        resetResponse();

        try
        {
            this.jsonParser.setInput(headerBuf.value());
            this.jsonParser.parse();

            this.jsonParser.select(
                "/json/code");

            errBuf.setFormatted(
                "Server Error [%s]", new Object[] {getJsonValue()});

            if (hasJsonPath(
                "/json/message" ) && !isNull())
            {
                errBuf.appendFormatted(": %s", new Object[] {getJsonValue()});
            }
        }
        catch (Exception e)
        {
            errBuf.set(
                "Unable to parse the response error from the received data.");
        }

        // Auth token errors map by phase: phase 0 clears the account token and gives 700, phase 1
        // gives 701, phase 3 clears the upload URL and token and then shares phase 2's 702.
        if (errBuf.contains("bad_auth_token") ||
            errBuf.contains("expired_auth_token"))
        {
            int errType = 700;

            switch (uploadPhase)
            {
                case 0:
                    accountAuthToken.clear();
                    break;

                case 1:
                    errType = 701;
                    
                    break;

                case 3:
                    uploadAuthToken.clear();
                    uploadUrl.clear();
                    // falls through
                case 2:
                    errType = 702;
                    break;
            }

            throw new CloudStorageException(errType, errBuf.value());
        }
        else if (errBuf.contains("service_unavailable") &&
            errBuf.contains("busy"))
        {
            // A busy service also gives 702, so uploadFragment retries the part against a freshly
            // fetched upload URL.
            throw new CloudStorageException(702, errBuf.value());
        }
        else if (errBuf.contains(
            "unauthorized") ||
                errBuf.contains("unsupported"))
        {
            // Messages containing "unauthorized" or "unsupported" give 603, and any other error
            // gives 600.
            throw new CloudStorageException(
                603,
                    errBuf.value());
        }

        throw new CloudStorageException(
            600, errBuf.value());
    }

    //---------------------------------------------------------------------------
    // TransferListener implementation.
    //---------------------------------------------------------------------------

    @Override
    public void onTransfer(
        int receivePos, int responseCode, boolean[] suspend)
    {
        // Progress is forwarded only when the parent registered itself as a listener in the
        // constructor.
        if (listener != null)
        {
            listener.onTransfer(
                receivePos, responseCode, suspend);
        }
    }
}
