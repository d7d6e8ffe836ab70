/*
 * Builds the plain-text payloads a QR code carries: mailto and tel links, smsto messages, vCard
 * 3.0 contacts, WIFI network records and iCalendar events. Each builder appends fixed prefixes and
 * only the fields that are non-empty, so optional parts drop out of the output. Escaping differs
 * by format: mail fields are percent-encoded, Wi-Fi and calendar values go through their own
 * backslash escapers, and all other values are written as given.
 */
package app.barcode;

import android.text.TextUtils;

import java.net.URLEncoder;

public abstract class QrPayloads {
    /**
     * Null becomes an empty string. If encoding throws, the raw text is returned unencoded.
     */
    private static String urlEncode(String str){
        try {
            // URLEncoder writes a space as "+", which a mail client may keep as a literal plus;
            // turning it into "%20" keeps the space. A real plus has already become "%2B", so this
            // replace never touches it.
            return URLEncoder.encode(str == null ? "" : str, "UTF-8").replace("+", "%20");
        }
        catch(Exception e){
            return str == null ? "" : str;
        }
    }

    public static String mailto(String address, String subject, String body){
        StringBuilder builder = new StringBuilder();
        boolean hasField = false;
        builder.append("mailto:");
        // The address is not encoded, and a null address gives "mailto:null".
        builder.append(address);

        if (!TextUtils.isEmpty(subject)){
            builder.append("?subject=");
            builder.append(urlEncode(subject));
            hasField = true;
        }

        if (!TextUtils.isEmpty(body)){
            // The body joins the subject's query with "&", or starts one with "?" when there is no
            // subject. Example: subject "Hi there" plus body "x" gives "?subject=Hi%20there&body=x".
            builder.append(hasField ? "&" : "?");
            builder.append("body=");
            builder.append(urlEncode(body));
        }

        return builder.toString();
    }

    public static String telephone(String number){
        // The number is used as given, with no checks or encoding.
        return "tel:" + number;
    }

    public static String sms(String number, String body){
        StringBuilder builder = new StringBuilder();
        builder.append("smsto:");
        builder.append(number);
        // The result has the shape "smsto:number:body", e.g. "smsto:123:hi", and an empty body
        // leaves just "smsto:123". The body is not escaped.
        if (!TextUtils.isEmpty(body)){
            builder.append(":");
            builder.append(body);
        }

        return builder.toString();
    }

    public static String toHttpUrl(String url)
    {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            return "https://" + url;

        return url;
    }

    public static String contactCard(
            String fullName,
            String phone,
            String mail,
            String org,
            String position,
            String address,
            String personalSite
    ){
        StringBuilder builder = new StringBuilder();
        // Each property line ends with "\n" and its value is written unescaped. Only non-empty
        // fields get a line, so a call with every field empty yields just the BEGIN, VERSION and
        // END lines.
        builder.append("BEGIN:VCARD\n");
        builder.append("VERSION:3.0\n");

        if (!TextUtils.isEmpty(fullName)) {
            builder.append("FN:" + fullName + "\n");
            // The split stops at the first space, so everything after it counts as the family
            // name. Example: "Ivan Petrov Jr" gives "N:Petrov Jr;Ivan". A name with no space gives
            // "N:" followed by the whole name.
            String[] fullNameSplit = fullName.split(" ", 2);
            int nameLen = fullNameSplit.length;
            builder.append("N:");
            if (nameLen == 2) //имя и фамилия
            {
                builder.append(fullNameSplit[1] + ";"); //фамилия
                builder.append(fullNameSplit[0]); //имя
            }
            else
                builder.append(fullNameSplit[0]); //имя
            builder.append("\n");
        }

        if (!TextUtils.isEmpty(phone)){
            builder.append("TEL:" + phone + "\n");
        }
        if (!TextUtils.isEmpty(mail)){
            builder.append("EMAIL:" + mail + "\n");
        }

        if (!TextUtils.isEmpty(org)){
            builder.append("ORG:" + org + "\n");
        }
        if (!TextUtils.isEmpty(position)){
            builder.append("TITLE:" + position + "\n");
        }
        if (!TextUtils.isEmpty(address)){
            builder.append("ADR:" + address + "\n");
        }

        if (!TextUtils.isEmpty(personalSite)){
            builder.append("URL:" + personalSite + "\n");
        }
        builder.append("END:VCARD");

        return builder.toString();
    }

    public static String wifiConfig(
            String SSID,
            String password,
            String authenticationType,
            boolean isHiddenSSID
    ){
        StringBuilder builder = new StringBuilder();
        builder.append("WIFI:");
        // The type string is neither escaped nor checked, so a null type yields "T:null;".
        builder.append(String.format("T:%s;", authenticationType)); //тип шифрования
        // The S field is always written; a null SSID becomes an empty value through escapeValue.
        // Example: type "WPA", SSID "home" and password "a;b" give "WIFI:T:WPA;S:home;P:a\;b;;".
        builder.append(String.format("S:%s;", escapeValue(SSID)));

        // An empty password drops the P field entirely.
        if (!TextUtils.isEmpty(password))
            builder.append(String.format("P:%s;", escapeValue(password)));

        if (isHiddenSSID)
            builder.append("H:true;");

        // This closes the record, so the output always ends in ";;".
        builder.append(";");

        return builder.toString();
    }

    public static String calendarEvent(
            String summary, //заголовок
            String dateStart, //начало
            String dateEnd, //окончание
            String location, //местонахождение
            String description //описание
    ){
        StringBuilder builder = new StringBuilder();

        builder.append("BEGIN:VCALENDAR\n");
        builder.append("VERSION:2.0\n");
        // The PRODID line is fixed text and never changes with the arguments.
        builder.append("PRODID:-//QR Code Generator//EN\n");

        builder.append("BEGIN:VEVENT\n");

        // Only the free-text fields go through escapeEvent.
        if (!TextUtils.isEmpty(summary))
            builder.append("SUMMARY:" + escapeEvent(summary) + "\n");

        // Dates are written as given, with no formatting or escaping, so they must already be in
        // iCalendar date-time form.
        if (!TextUtils.isEmpty(dateStart))
            builder.append("DTSTART:" + dateStart + "\n");

        if (!TextUtils.isEmpty(dateEnd))
            builder.append("DTEND:" + dateEnd + "\n");

        if (!TextUtils.isEmpty(location))
            builder.append("LOCATION:" + escapeEvent(location) + "\n");

        if (!TextUtils.isEmpty(description))
            builder.append("DESCRIPTION:" + escapeEvent(description) + "\n");

        builder.append("END:VEVENT\n");
        builder.append("END:VCALENDAR");

        return builder.toString();
    }

    /**
     * Backslash must be escaped first; otherwise the backslashes added for the other characters
     * would be doubled again. Example: "a;b" becomes "a\;b".
     */
    private static String escapeValue(String source)
    {
        // Only these five characters are escaped. A null value gives an empty field rather than
        // "null".
        if (source == null)
                return "";
        else
            return source.replace("\\", "\\\\")
                         .replace(":", "\\:")
                         .replace(";", "\\;")
                         .replace(",", "\\,")
                         .replace("\"", "\\\"");
    }

    /**
     * Backslash goes first for the same reason as in escapeValue. Each newline becomes the two
     * characters "\n", so the value stays on one line. Null gives an empty string.
     */
    private static String escapeEvent(String source)
    {
        if (source == null) {
            return "";
        }

        return source.replace("\\", "\\\\")
                         .replace(",", "\\,")
                         .replace(";", "\\;")
                         .replace("\n", "\\n");
    }
}
