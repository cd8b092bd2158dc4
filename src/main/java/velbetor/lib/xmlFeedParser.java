/*
 * Walks an XML document, fetched over HTTP or HTTPS or given as a string, through a pull parser
 * and hands its elements to a subclass through callbacks. init() runs at the start of the
 * document, checkTag() classifies each start tag, start() receives the tag's value, and end() sees
 * closing tags until the closing tag named by the root ends the walk. The fetch helpers record a
 * status in http_result, which getHttpResult() exposes after parse returns. Four inner list
 * holders give subclasses indexed storage that returns a default for out-of-range reads.
 */
package velbetor.lib;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class xmlFeedParser {

    /**
     * Holds the server status after a fetch, or 408 on timeout, 204 on other connection failure,
     * and 304 when advancing the parser throws. It is not reset at the start of a parse, so a
     * value set by an earlier call stays until one of these cases overwrites it.
     */
    private int http_result;
    private URL feedUrl;
    /**
     * Names the closing tag that ends parsing, compared ignoring case; a call that passes null or
     * an empty root keeps whatever root an earlier call set.
     */
    private String XMLROOT = "results";
    /**
     * Both parse methods return this unchanged, so callers get whatever the subclass callbacks
     * stored here.
     */
    public InputStream return_inputstream = null;

    /**
     * Hook run when the parser reports START_DOCUMENT; the default does nothing, so a subclass
     * overrides it to reset its state before each parse.
     */
    public void init() {
    }

    public InputStream parse(String client_url, String username, String passwd, String xmlroot, boolean encrypted_flag) {
        try {
            // A malformed URL is rethrown unchecked before any connection is made, and in that
            // case XMLROOT is left as it was.
            feedUrl = new URL(client_url);
            if (xmlroot != null && !xmlroot.equals("")) {
                XMLROOT = xmlroot;
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        XmlPullParser parser = Xml.newPullParser();
        InputStream in = null;
        try {
            // If a helper fails it throws RuntimeException, which the catches below handle; in
            // then stays null, so the finally block has nothing to close.
            if (encrypted_flag) {
                parser.setInput(in = getHttpsInputStream(username, passwd), "UTF-8");
            } else {
                parser.setInput(in = getHttpInputStream(username, passwd), "UTF-8");
            }
            boolean return_flag = false;
            String entity_name;
            int entity_type = parser.getEventType();
            while (entity_type != XmlPullParser.END_DOCUMENT && return_flag == false) {
                switch (entity_type) {
                    case XmlPullParser.START_DOCUMENT:
                        init();
                        break;
                    case XmlPullParser.START_TAG:
                        entity_name = parser.getName();
                        // tag types >= 100 take their value from the "value" attribute
                        int tag_type = checkTag(entity_name);
                        if (tag_type >= 100) {
                            // This branch does not consume the element, so its END_TAG comes round
                            // later and is passed to end().
                            start(tag_type, entity_name, parser.getAttributeValue(null, "value"));
                        } else {
                            tag_type = checkTag(entity_name);
                            // A negative type means the tag is ignored. nextText() reads the
                            // element's text and leaves the parser on its END_TAG, which
                            // parser.next() then steps past, so end() is never called for
                            // text-valued elements. An element that holds child elements makes
                            // nextText() throw, which ends the parse.
                            if (tag_type >= 0) {
                                start(tag_type, entity_name, parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        entity_name = parser.getName();
                        // Only the closing root tag stops the loop; every other closing tag the
                        // loop reaches goes to end().
                        if (entity_name.equalsIgnoreCase(XMLROOT)) {
                            return_flag = true;
                        } else {
                            end(entity_name);
                        }
                        break;
                }
                // If moving to the next event fails, 304 is recorded and the method returns at
                // once; the finally block still closes the stream.
                try {
                    entity_type = parser.next();
                } catch (Exception e) {
                    http_result = 304;
                    return return_inputstream;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The response is closed however the parse ended, so its connection is released.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return return_inputstream;
    }

    /**
     * Runs the same walk over an in-memory string, with no network and no status. Here every
     * non-negative tag type, including 100 and above, takes its value from nextText(), and a
     * failing next() falls to the outer catches instead of setting http_result.
     */
    public InputStream parse(String raw_data, String xmlroot) {
        if (xmlroot != null && !xmlroot.equals("")) {
            XMLROOT = xmlroot;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            // No encoding is passed because a Reader already supplies characters.
            parser.setInput(new StringReader(raw_data));
            boolean return_flag = false;
            String entity_name;
            int entity_type = parser.getEventType();
            while (entity_type != XmlPullParser.END_DOCUMENT && return_flag == false) {
                switch (entity_type) {
                    case XmlPullParser.START_DOCUMENT:
                        init();
                        break;
                    case XmlPullParser.START_TAG:
                        entity_name = parser.getName();
                        int tag_type = checkTag(entity_name);
                        if (tag_type >= 0) {
                            start(tag_type, entity_name, parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        entity_name = parser.getName();
                        if (entity_name.equalsIgnoreCase(XMLROOT)) {
                            return_flag = true;
                        } else {
                            end(entity_name);
                        }
                        break;
                }
                entity_type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return return_inputstream;
    }

    /**
     * Opens feedUrl over plain HTTP and returns the response body stream, which parse reads and
     * then closes.
     */
    private InputStream getHttpInputStream(String username, String passwd) {
        InputStream is = null;
        HttpURLConnection urlCon = null;
        try {
            urlCon = (HttpURLConnection) feedUrl.openConnection();
            urlCon.setConnectTimeout(15000);// 连接timeout 15sec
            urlCon.setReadTimeout(30000);//读数据timeout 30 sec
            // Basic credentials are sent only when a username is given; if passwd is null, Java
            // string concatenation puts the word null after the colon.
            if (!(username == null || username.equals(""))) {
                String auth_str = username + ":" + passwd;
                // getBytes() uses the platform default charset for the credentials.
                String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
                int k = base64_auth_str.length() % 4;
                for (int i = 0; i < k; i++) {
                    base64_auth_str += "=";
                }
                urlCon.setRequestProperty("Authorization", "Basic " + base64_auth_str);
            }
            is = urlCon.getInputStream();
            // HttpURLConnection.getInputStream throws an IOException for error statuses, so those
            // land in the 204 branch before the finally block reads the real code.
            http_result = urlCon.getResponseCode();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Setting 408 here makes the finally block skip reading the code again, so the timeout
            // marker survives.
            http_result = 408;
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            http_result = 204;
            throw new RuntimeException(e);
        } finally {
            // Unless the request timed out, http_result ends up as the server's status whenever
            // one can be read, replacing 204. If openConnection() failed, urlCon is null and the
            // resulting NullPointerException is caught as a RuntimeException, giving 204.
            try {
                if (http_result != 408)
                    http_result = urlCon.getResponseCode();
            } catch (IOException e) {
                http_result = 204;
                e.printStackTrace();
            } catch (RuntimeException e) {
                http_result = 204;
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Works like the HTTP helper but with a 5 second connect timeout. The cast needs an https URL;
     * otherwise a ClassCastException passes the catches, the finally block turns the null
     * connection into 204, and parse prints the exception.
     */
    private InputStream getHttpsInputStream(String username, String passwd) {
        InputStream is = null;
        HttpsURLConnection urlCon = null;
        try {
            urlCon = (HttpsURLConnection) feedUrl.openConnection();
            urlCon.setConnectTimeout(5000);// 连接timeout 5sec
            urlCon.setReadTimeout(30000);//读数据timeout 30 sec
            if (!(username == null || username.equals(""))) {
                String auth_str = username + ":" + passwd;
                String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
                int k = base64_auth_str.length() % 4;
                for (int i = 0; i < k; i++) {
                    base64_auth_str += "=";
                }
                urlCon.setRequestProperty("Authorization", "Basic " + base64_auth_str);
                Log.d("LoadUrl", "getResponseCode: " + http_result);
            }
            is = urlCon.getInputStream();
            http_result = urlCon.getResponseCode();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            http_result = 408;
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            http_result = 204;
            throw new RuntimeException(e);
        } finally {
            try {
                if (http_result != 408)
                    http_result = urlCon.getResponseCode();
            } catch (IOException e) {
                http_result = 204;
                e.printStackTrace();
            } catch (RuntimeException e) {
                http_result = 204;
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Only the URL overload of parse changes this; the string overload never touches it.
     */
    public int getHttpResult() {
        return http_result;
    }

    /**
     * A subclass returns a negative value to skip a tag, or 100 or more to have the URL overload
     * read the value attribute; any other type reads the element's text.
     */
    public abstract int checkTag(String tag);

    /**
     * Receives the type from checkTag, the tag name, and either the value attribute (null when the
     * attribute is absent) or the element's text.
     */
    public abstract void start(int tag_type, String tag, String data);

    /**
     * Called for closing tags other than the root's, except those whose text nextText() already
     * consumed.
     */
    public abstract void end(String tag);

    /**
     * A non-static inner class, so it is created through an xmlFeedParser instance; it keeps a
     * list of doubles that grows only through setData, with bounds-checked edits.
     */
    public class dataDouble {
        private List<Double> data = new ArrayList<Double>();
        private Double defaultData = 0.0;

        public dataDouble(Double default_value) {
            defaultData = default_value;
        }

        public int getLength() {
            return data.size();
        }

        /**
         * Any index outside 0..length-1 returns the default instead of throwing; for example, with
         * two values stored, getData(2) and getData(-1) both return the default.
         */
        public Double getData(int n) {
            if (n < 0) {
                return defaultData;
            } else {
                if (n < this.getLength()) {
                    return data.get(n);
                } else {
                    return defaultData;
                }
            }
        }

        /**
         * Appends the parsed value. A non-numeric string throws NumberFormatException, and when
         * this runs inside start() that exception ends the parse through its catch.
         */
        public void setData(String data_str) {
            data.add(Double.parseDouble(data_str));
        }

        /**
         * Indices out of range are ignored without an error.
         */
        public void delData(int n) {
            if (n >= 0 && n < this.getLength()) {
                data.remove(n);
            }
        }

        public void updateData(int n, double indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.set(n, indexed_data);
            }
        }

        public void clearData() {
            data.clear();
        }

        /**
         * Returns the backing list itself, so changes made through it bypass the bounds checks.
         */
        public List<Double> getObj() {
            return data;
        }

        /**
         * Inserts before index n, which must already exist; n equal to the length is ignored, so
         * appending has to go through setData.
         */
        public void insetData(int n, double indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.add(n, indexed_data);
            }
        }
    }

    /**
     * Works the same way as dataDouble, but for Integer values.
     */
    public class dataInteger {
        private List<Integer> data = new ArrayList<Integer>();
        private Integer defaultData = 0;

        public dataInteger(Integer default_value) {
            defaultData = default_value;
        }

        public int getLength() {
            return data.size();
        }

        public Integer getData(int n) {
            if (n < 0) {
                return defaultData;
            } else {
                if (n < this.getLength()) {
                    return data.get(n);
                } else {
                    return defaultData;
                }
            }
        }

        /**
         * Integer.parseInt rejects decimals and surrounding whitespace, so "3.0" or " 3" throws.
         */
        public void setData(String data_str) {
            data.add(Integer.parseInt(data_str));
        }

        public void delData(int n) {
            if (n >= 0 && n < this.getLength()) {
                data.remove(n);
            }
        }

        public void updateData(int n, int indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.set(n, indexed_data);
            }
        }

        public void clearData() {
            data.clear();
        }

        public List<Integer> getObj() {
            return data;
        }

        public void insetData(int n, int indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.add(n, indexed_data);
            }
        }
    }

    /**
     * Works the same way as dataDouble, but stores strings as given with no parsing, so setData
     * never throws on content.
     */
    public class dataString {
        private List<String> data = new ArrayList<String>();
        private String defaultData = "";

        public dataString(String default_value) {
            defaultData = default_value;
        }

        public int getLength() {
            return data.size();
        }

        public String getData(int n) {
            if (n < 0) {
                return defaultData;
            } else {
                if (n < this.getLength()) {
                    return data.get(n);
                } else {
                    return defaultData;
                }
            }
        }

        public void setData(String data_str) {
            data.add(data_str);
        }

        public void delData(int n) {
            if (n >= 0 && n < this.getLength()) {
                data.remove(n);
            }
        }

        public void updateData(int n, String indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.set(n, indexed_data);
            }
        }

        public void clearData() {
            data.clear();
        }

        public List<String> getObj() {
            return data;
        }

        public void insetData(int n, String indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.add(n, indexed_data);
            }
        }
    }

    /**
     * Works the same way as dataDouble, but for String arrays.
     */
    public class dataStringArray {
        private List<String[]> data = new ArrayList<String[]>();
        /**
         * The default is null, so an out-of-range read returns null unless the constructor
         * supplies an array.
         */
        private String[] defaultData = null;

        public dataStringArray(String[] default_value) {
            defaultData = default_value;
        }

        public int getLength() {
            return data.size();
        }

        public String[] getData(int n) {
            if (n < 0) {
                return defaultData;
            } else {
                if (n < this.getLength()) {
                    return data.get(n);
                } else {
                    return defaultData;
                }
            }
        }

        /**
         * Stores the caller's array reference, so later changes the caller makes to that array
         * show up here.
         */
        public void setData(String[] data_str) {
            data.add(data_str);
        }

        public void delData(int n) {
            if (n >= 0 && n < this.getLength()) {
                data.remove(n);
            }
        }

        public void updateData(int n, String[] indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.set(n, indexed_data);
            }
        }

        public void clearData() {
            data.clear();
        }

        public List<String[]> getObj() {
            return data;
        }

        public void insetData(int n, String[] indexed_data) {
            if (n >= 0 && n < this.getLength()) {
                data.add(n, indexed_data);
            }
        }
    }

}
