/*
 * Shows a styled credit message as long-duration Android toasts, reached through a chain of start
 * methods that ends in the method building and showing them.
 */
package Welnedex.custom;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

public class Message {
    /**
     * Start, Start2 and Start3 only forward to WelnedexCustomMessage, so any of them shows the
     * same toasts.
     */
    public static void Start(Context context) {
        Start2(context);
    }

    public static void Start2(Context context) {
        Start3(context);
    }

    public static void Start3(Context context) {
        WelnedexCustomMessage(context);
    }
    public static void WelnedexCustomMessage(Context context){
            // Html.fromHtml turns the markup into a styled Spanned, so the font colors, bold and
            // underline appear in the toast; this first toast parses the markup inline.
            Toast.makeText(context, Html.fromHtml("<b>Modded by: <font color=#DC143C>Jordan Pike</font></b><br/><br/><font color=#FF0000><u>      _____YouTube: </font></b><font color=#BEE84E><u>Jordan Pike Channel_____</u></font>"),Toast.LENGTH_LONG).show();
            // The same markup is parsed again and reused by the three toasts below, so four toasts
            // are shown in all.
            Spanned txt = Html.fromHtml("<b>Modded by: <font color=#DC143C>Jordan Pike</font></b><br/><br/><font color=#FF0000><u>      _____YouTube: </font></b><font color=#BEE84E><u>Jordan Pike Channel_____</u></font>");
            Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
            Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
            Toast.makeText(context, txt, Toast.LENGTH_LONG).show();

    }
}
