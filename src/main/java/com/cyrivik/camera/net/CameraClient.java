/*
 * Sends authenticated HTTP requests to a camera one at a time and leaves the results in public
 * fields. Each request method stores the URL, any XML body and a request type, then startRequest
 * runs this object on a new thread. run dispatches to an image or XML GET or to a POST, then sets
 * state to 2. The state field is the handshake with callers: they poll it, and the blocking fetch
 * methods wait in 10 ms sleeps and reset it to 0 when done. Every GET and POST sends a Basic
 * Authorization header built from username and password.
 */
package com.cyrivik.camera.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import com.cyrivik.general.core.Log;

public class CameraClient implements Runnable {
    
    /**
     * Holds the text of the most recent exception or decode failure. A later successful request
     * does not clear it.
     */
    public String errorMessage = "";
    
    /**
     * Byte count of the last image reply, set even when the bytes fail to decode.
     */
    public int dataLength = 0;
    
    /**
     * Set only by httpPost after the reply is read, so a POST that throws keeps the previous
     * value.
     */
    public int responseCode = 0;

   
    public String username = "";
    public String password = "";

    
    /**
     * Shared between the caller and the worker thread, hence volatile. While it is 1, the request
     * and move methods return at once and the blocking methods wait.
     */
    public volatile int state = 0; // 0 = idle, 1 = busy, 2 = done

   
    /**
     * Reply bytes of the last XML GET or POST. It is null when the reply was empty or the request
     * failed.
     */
    public byte[] data;
    
    public Image image;
    
    public String lastUrl;
    
   
    /**
     * Reset to false at the start of each GET or POST, and set when the request throws or the
     * connection fails to close.
     */
    public boolean failed = false;

    private int requestType = 0; // 0 = xml, 1 = jpeg, 2 = png , 3 = post
    
    private String url;
    
    private String body;

    public CameraClient() {
    
    }

    public CameraClient(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Runs on the worker thread. Results go to fields rather than to the caller, and state still
     * becomes 2 after a failure that httpGet, httpPost or the image decode catches.
     */
    public void run() {
        if (requestType == 0) {
            data = fetchXml(url);
        } else if (requestType == 1) {
            image = decodeJpeg(url);
        } else if (requestType == 2) {
            image = decodePng(url);
        } else if (requestType == 3) {
            sendPost(url, body);
        }
        state = 2;
    }

     /**
      * Marks the client busy before the thread starts, so callers polling state see 1 at once. If
      * a request is already running, this does nothing.
      */
     public void startRequest() {
        if (state == 1) {
            return;
        }
        state = 1;
        new Thread(this).start();
    }

    public void fetchData(String url) {
        if (state == 1) {
            return;
        }
        this.url = url;
        requestType = 0;
        startRequest();
    }

    public void requestJpeg(String url, int quality, int width, int height) {
        if (state == 1) {
            return;
        }
        // Appends quality and size as query parameters, e.g. url "u", quality 80 and 320 x 240
        // give "u?quality=80&resolution=320x240".
        this.url = url + "?quality=" + String.valueOf(quality)
                + "&resolution=" + String.valueOf(width)
                + "x" + String.valueOf(height);
        requestType = 1;
        startRequest();
    }

    public void requestPng(String url, int quality, int width, int height) {
        if (state == 1) {
            return;
        }
        // Builds the same query as requestJpeg; only the request type, and so the Accept header,
        // differs.
        this.url = url + "?quality=" + String.valueOf(quality)
                + "&resolution=" + String.valueOf(width)
                + "x" + String.valueOf(height);
        requestType = 2;
        startRequest();
    }

     /**
      * Blocks the caller: it waits for any running request, starts a JPEG request and waits for
      * run to set state to 2. It then sets state to 0 to free the client and returns image, which
      * is null if the download or decode failed.
      */
     public Image fetchJpeg(String url, int quality, int width, int height) {
        while (state == 1) {
            try { 
                Thread.sleep(10); 
            } 
            catch (InterruptedException ex) { }
        }
        requestJpeg(url, quality, width, height);
        while (state == 1) {
            try { 
                Thread.sleep(10); 
            } 
            catch (InterruptedException ex) { }
        }
        state = 0;
        return image;
    }

      public Image fetchPng(String url, int quality, int width, int height) {
        while (state == 1) {
            try { 
                Thread.sleep(10); 
            } 
            catch (InterruptedException ex) { }
        }
        requestPng(url, quality, width, height);
        while (state == 1) {
            try { 
                Thread.sleep(10); 
            } 
            catch (InterruptedException ex) { }
        }
        state = 0;
        return image;
    }

     public void moveCamera(String url, int direction) {
        Log.log("Request move " + url);
        if (state == 1) {
            return;
        }
        String x = "";
        String y = "";

        // Directions 1 to 8 go clockwise from straight up: 1 is (0, 1), 3 is (1, 0), 5 is (0, -1)
        // and 7 is (-1, 0), with even numbers as the diagonals between them, e.g. 4 gives x 1.0
        // and y -1.0. Any other value leaves x and y empty in the XML.
        if (direction == 8 || direction == 7 || direction == 6) {
            x = "-1.0";
        }
        if (direction == 1 || direction == 5) {
            x = "0.0";
        }
        if (direction >= 2 && direction <= 4) {
            x = "1.0";
        }
        if (direction >= 4 && direction <= 6) {
            y = "-1.0";
        }
        if (direction == 7 || direction == 3) {
            y = "0.0";
        }
        if (direction == 8 || direction == 1 
                || direction == 2) {
            y = "1.0";
        }
        // The PUT goes out as a POST that carries a method query parameter, with the pan-tilt XML
        // as its body.
        this.url = url + "?method=PUT";
        this.body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<pan-tilt-data><x>" + x
                + "</x><y>" + y
                + "</y><speed>1.0</speed></pan-tilt-data>";
        requestType = 3;
        startRequest();
    }

     public void zoomCamera(String url, int direction) {
        Log.log("Request zoom " + url);
        if (state == 1) {
            return;
        }
        // Direction 13 sends zoom 1.0; any other value sends -1.0.
        this.url = url + "?method=PUT";
        this.body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><zoom-data><zoom>"
                + (direction == 13 ? "1.0" : "-1.0")
                + "</zoom><speed>1.0</speed></zoom-data>";
        requestType = 3;
        startRequest();
    }


     public byte[] fetchXml(String url) {
        return httpGetXml(url, username, password);
    }

      /**
       * Waits for any background request, then posts on the calling thread instead of going
       * through run. Returns the reply bytes, which are also stored in data.
       */
      public byte[] postData(String url, String body) {
        while (state == 1) {
            try { 
                Thread.sleep(10); 
            } 
            catch (InterruptedException ex) { }
        }
        sendPost(url, body);
        while (state == 1) {
            try { 
                Thread.sleep(10); 
            } 
            catch (InterruptedException ex) { }
        }
        state = 0;
        return data;
    }

     /**
      * A null or empty reply from readAll(), or one that is no image, leaves image null and sets
      * errorMessage.
      */
     private Image decodeJpeg(String url) {
        byte[] bytes = getJpeg(url);
        Image image = null;
        if (bytes != null) {
            try {
                image = Image.createImage(bytes, 0, bytes.length);
            } catch (IllegalArgumentException ex) {
                errorMessage = ex.toString();
            }
            dataLength = bytes.length;
        } else {
            errorMessage = "Image data null";
        }
        return image;
    }

     /**
      * Works like decodeJpeg but downloads with the PNG Accept header.
      */
     private Image decodePng(String url) {
        byte[] bytes = getPng(url);
        Image image = null;
        if (bytes != null) {
            try {
                image =  Image.createImage(bytes, 0, bytes.length);
            } catch (IllegalArgumentException ex) {
                errorMessage = ex.toString();
            }
            dataLength = bytes.length;
        } else {
            errorMessage = "Image data null";
        }
        return image;
    }

    private int sendPost(String url, String body) {
        Log.log("Request move " + url);
        data = httpPostBody(url, body);
        if (responseCode < 200 || responseCode > 299) {
            // Prints the reply text to standard output whenever the status is outside 200 to 299;
            // a null reply prints as "null".
            System.out.println(bytesToString(data));
        }
        return responseCode;
    }

     /**
      * Copies the whole array to add one byte, so reading n bytes in readAll costs about n squared
      * copies.
      */
     private byte[] appendByte(byte[] buffer, byte bite) {
        byte[] newBuffer = new byte[buffer.length + 1];
        for (int i = 0; i < buffer.length; i++) {
            newBuffer[i] = buffer[i];
        }
        newBuffer[buffer.length] = bite;
        return newBuffer;
    }

    /**
     * Returns null for an empty body, otherwise every byte up to end of stream. The stream is
     * closed even when a read throws.
     */
    private byte[] readAll(HttpConnection hc) throws IOException {
        DataInputStream ps = new DataInputStream(hc.openInputStream());
        byte[] bite = new byte[1];
        byte[] data;
        try {
            int number = ps.read();
            if (number != -1) {
                bite[0] = (byte) number;
                data = bite;
                number = ps.read();
            } else {
                data = null;
            }
            while (number != -1) {
                data = appendByte(data, (byte) number);
                number = ps.read();
            }
        } finally {
            ps.close();
        }
        return data;
    }

    /**
     * Returns the reply bytes, or null on failure. Exceptions are caught here and recorded in
     * failed and errorMessage, and the connection is closed whenever it was opened.
     */
    private byte[] httpGet(String url, String username, String password, int type) {
        byte[] reply = null;
        HttpConnection hc = null;
        failed = false;
        try {
            hc = (HttpConnection) Connector.open(url);
            hc.setRequestMethod(HttpConnection.GET);
            hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            hc.setRequestProperty("Connection", "Keep-Alive");
            // Types 0, 1 and 2 select the XML, JPEG and PNG Accept headers; any other type sends
            // none.
            if (type == 0) {
                hc.setRequestProperty("Accept", "application/xml");
            } else if (type == 1) {
                hc.setRequestProperty("Accept", "image/jpeg");
            } else if (type == 2) {
                hc.setRequestProperty("Accept", "image/png");
            }
            hc.setRequestProperty("Authorization", "Basic " + encodeString(username + ":" + password));
            reply = readAll(hc);
            if (reply != null) {
                Log.log("Downloaded: " + reply.length);
            }
        } catch (IOException ex) {
            failed = true;
            errorMessage = ex.toString();
            ex.printStackTrace();
        } catch (SecurityException ex) {
            failed = true;
            errorMessage = ex.toString();
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            failed = true;
            errorMessage = ex.toString();
            ex.printStackTrace();
        } finally {
            try {
                if (hc != null) {
                    hc.close();
                }
            } catch (IOException ex) {
                failed = true;
                errorMessage = "close ex: " + ex.toString();
                ex.printStackTrace();
            }
        }
        return reply;
    }

    /**
     * Writes the body after the headers, then reads the reply. Only type 0 adds an Accept header.
     */
    private byte[] httpPost(String url, String username, String password, String body, int type) {
        byte[] reply = null;
        HttpConnection hc = null;
        failed = false;
        try {
            hc = (HttpConnection) Connector.open(url);
            hc.setRequestMethod(HttpConnection.POST);
            hc.setRequestProperty("Content-Type", "application/xml");
            hc.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            hc.setRequestProperty("Connection", "Keep-Alive");
            if (type == 0) {
                hc.setRequestProperty("Accept", "application/xml");
            }
            hc.setRequestProperty("Authorization", "Basic " + encodeString(username + ":" + password));
            byte[] postBody;
            postBody = stringToBytes(body);
            // Uses the length of the converted byte array, which can differ from the string's char
            // count.
            hc.setRequestProperty("Content-Length", String.valueOf(postBody.length));
            OutputStream output = hc.openOutputStream();
            output.write(postBody);
            output.close();
            reply = readAll(hc);
            // Read after the body, so an exception in readAll skips it.
            responseCode = hc.getResponseCode();
            if (reply != null) {
                Log.log("Downloaded (post): " + reply.length);
            }
        } catch (IOException ex) {
            failed = true;
            errorMessage = ex.toString();
            ex.printStackTrace();
        } catch (SecurityException ex) {
            failed = true;
            errorMessage = ex.toString();
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            failed = true;
            errorMessage = ex.toString();
            ex.printStackTrace();
        } finally {
            try {
                if (hc != null) {
                    hc.close();
                }
            } catch (IOException ex) {
                failed = true;
                errorMessage = "close ex: " + ex.toString();
                ex.printStackTrace();
            }
        }
        return reply;
    }

    private byte[] httpGetXml(String url, String username, String password) {
        return httpGet(url, username, password, 0);
    }

    private byte[] httpPostXml(String url, String username, String password, String body) {
        return httpPost(url, username, password, body, 0);
    }

    /**
     * These wrappers supply this client's credentials and the type code to httpGet or httpPost.
     */
    private byte[] httpPostBody(String url, String body) {
        return httpPostXml(url, username, password, body);
    }

    private byte[] httpGetJpeg(String url, String username, String password) {
        return httpGet(url, username, password, 1);
    }

    private byte[] getJpeg(String url) {
        return httpGetJpeg(url, username, password);
    }

    private byte[] httpGetPng(String url, String username, String password) {
        return httpGet(url, username, password, 2);
    }

    private byte[] getPng(String url) {
        return httpGetPng(url, username, password);
    }
    
     /**
      * Conversions delegate to Base64Codec, and null passes through as null.
      */
     private static byte[] stringToBytes(String data) {
        return data == null ? null : Base64Codec.encodeUtf8(data);
    }

     public static String bytesToString(byte[] data) {
        return data == null ? null : Base64Codec.decodeUtf8(data);
    }

   public static String encodeString(String source) {
        return source == null ? null : Base64Codec.base64EncodeUtf8(source);
    }

    /**
     * Returns the text between the first opening tag and the first closing tag of key, or null
     * when either is absent. A key such as "a/b" first extracts a's content and then looks for b
     * inside it, e.g. "<a><b>7</b></a>" gives "7".
     */
    public static String extractXmlValue(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        int slashIndex = key.indexOf('/');
        if (slashIndex > 0) {
            String key1 = key.substring(0, slashIndex);
            String key2 = key.substring(slashIndex + 1, key.length());
            String nested = extractXmlValue(data, key1);
            if (nested != null) {
                return extractXmlValue(nested, key2);
            }
        } else {
            String tag = '<' + key + '>';
            String endTag = "</" + key + '>';
            int start = data.indexOf(tag);
            int end = data.indexOf(endTag);
            if (start >= 0 && end >= 0) {
                // Skips '<', the key and '>' to start just after the opening tag. With nested tags
                // of the same name, the first closing tag ends the match.
                return data.substring(start + key.length() + 2, end);
            }
        }
        return null;
    }
}
