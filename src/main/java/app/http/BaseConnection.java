/*
 * Runs one blocking HTTP exchange on the HttpURLConnection that getConnection supplies.
 * getConnection must return the same object on every call, because defaults, headers, method and
 * body are each set through separate calls before one response is read. A request with a file
 * downloads into that file and returns its absolute path, or null. Any other request returns the
 * decoded response text. Transfer errors are caught and printed, so failure shows up only as an
 * empty string or null.
 */
package app.http;

import android.util.Log;

import app.ui.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseConnection {

    /**
     * Returns the connection to configure and use, or null when it could not be opened, in which
     * case execute returns an empty string at once.
     */
    public abstract HttpURLConnection getConnection();

    public String execute(Request pRequest)
    {
        HttpURLConnection connection = getConnection();
        if (connection == null)
        {
            Log.e("BaseConnection", "URLConnection is null");
            return "";
        }
        HttpURLConnection urlConnection = getConnection();
        if (urlConnection != null)
        {
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setUseCaches(false);
            //指定请求体的类型
            String charset= "UTF-8";
            urlConnection.setRequestProperty("Accept-Charset", charset);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }

        HttpURLConnection conn = getConnection();
        Map<String,String> headers=pRequest.headers;
        if(headers!=null){
            // setRequestProperty replaces an earlier value for the same key, so a caller header
            // such as Content-Type overrides the form-encoding default set above. Content-Length
            // for a POST is set later and wins over a caller value.
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                conn.setRequestProperty(key,value);
            }
        }

        // A file target switches to download mode: the request body is never sent and the method
        // is forced to GET. The result is the absolute path on HTTP 200, and null for any other
        // status or error.
        if (pRequest.file!=null){
            InputStream inputStream=null;
            FileOutputStream fileOutputStream=null;
            String result=null;
            try {
                HttpURLConnection dlConn = getConnection();
                if (dlConn == null) {
                    return result;
                }

                dlConn.setRequestMethod("GET");
                if (dlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = dlConn.getInputStream();
                    File file=pRequest.file;
                    fileOutputStream=new FileOutputStream(file);
                    // The whole response is held in one array before being written, so the file
                    // size is bounded by available heap.
                    byte[]bytes= AppUtils.readStreamBytes(inputStream);
                    fileOutputStream.write(bytes);
                    fileOutputStream.close();
                    result=file.getAbsolutePath();
                }
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("BaseConnection", "download file error...");
            } finally {
                try {
                    if (fileOutputStream!=null)
                        fileOutputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

                try {
                    if (inputStream!=null)
                        inputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            return result;
        }

        byte[] requestBody = pRequest.body;
        StringBuilder ret = new StringBuilder();
        String line;
        InputStream is = null;
        OutputStream os = null;
        BufferedReader reader = null;
        try {
            HttpURLConnection hConn = getConnection();
            if (hConn == null)
            {
                return ret.toString();
            }

            // With no body the request is a GET. With a body, even a zero-length one, it is a POST
            // whose bytes are written before getResponseCode, which sends the request and reads
            // the status.
            if (requestBody == null)
            {
                hConn.setRequestMethod("GET");
            }
            else
            {
                hConn.setRequestMethod("POST");
                hConn.setRequestProperty("Content-Length", String.valueOf(requestBody.length));
                os = hConn.getOutputStream();
                os.write(requestBody);
            }

            String encoding = "UTF-8";
            if (hConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                String contentType = hConn.getContentType();
                if (contentType != null)
                {
                    // The charset comes from the Content-Type header: for "text/html; charset=GBK"
                    // the match is "charset=GBK" and encoding becomes "GBK". Without a match UTF-8
                    // is kept.
                    Matcher m = Pattern.compile("charset=\\S*").matcher(contentType);
                    if (m.find())
                    {
                        encoding = m.group().replace("charset=", "");
                    }
                }
                is = hConn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is, encoding));
                StringBuffer buffer=new StringBuffer();
                // readLine strips line terminators, so lines are joined with no separator: a body
                // of two lines "a" and "b" comes back as "ab".
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line);
                }
                // ret receives the text only after the whole body is read, so an exception
                // mid-read returns an empty string rather than a partial body.
                ret.append(buffer);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
            }catch (IOException e){
                e.printStackTrace();
            }

            try {
                if (reader!=null)
                    reader.close();
            }catch (IOException e){
                e.printStackTrace();
            }

            try {
                if (is!=null)
                    is.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return ret.toString();
    }

}
