/*
 * Robolectric tests that drive QR code creation from the generate screen through the editor to the
 * complete screen, and the editor's dot shape, size and style template controls. Results are
 * checked by decoding the bitmaps that are shown or saved. chooseType and throughEditor repeat a
 * user's taps and return the intent the editor starts next; completeAndDecode opens that intent
 * and reads back the image saved to history. Expected payloads are built with QrPayloads, so a
 * test passes when each form's fields reach the code exactly as that helper would encode them.
 */
package com.alneza.barcode.ui.activity;

import static com.alneza.barcode.TestSupport.decode;
import static com.alneza.barcode.TestSupport.withText;
import static com.alneza.barcode.ui.activity.EditorTestSupport.completeAndDecode;
import static com.alneza.barcode.ui.activity.EditorTestSupport.idleUntil;
import static com.alneza.barcode.ui.activity.EditorTestSupport.row;
import static com.alneza.barcode.ui.activity.EditorTestSupport.shownCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.barcode.QrPayloads;

@RunWith(RobolectricTestRunner.class)
public class QRCodeFlowTest {

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Picks a content type the way a user does: the type card, then the type in the sheet. */
    private static void chooseType(QRCodeGenerateActivity screen, String name) {
        // The type sheet is the latest dialog after the card tap. Its list is laid out so withText
        // can find the named type, and the click goes to the parent of the matching text view.
        screen.findViewById(R.id.card_content_type).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView types = sheet.findViewById(R.id.rv_content_types);
        EditorTestSupport.layout(types);
        ((View) withText(types, name).getParent()).performClick();
    }

    /** Generate screen → editor → finish; returns what the editor hands to the complete screen. */
    private static Intent throughEditor(QRCodeGenerateActivity screen, String expected) throws Exception {
        screen.findViewById(R.id.btn_generate).performClick();
        // Robolectric records the started intent without launching it, so the editor is built from
        // that intent by hand.
        Intent toEditor = shadowOf(screen).getNextStartedActivity();
        assertEquals(QRCodeEditActivity.class.getName(), toEditor.getComponent().getClassName());
        QRCodeEditActivity editor = Robolectric.buildActivity(QRCodeEditActivity.class, toEditor).setup().get();
        // Row 0 of the editor is decoded right away, so the payload is checked before any styling
        // is applied.
        assertEquals(expected, decode(shownCode(editor.findViewById(R.id.rv_codes), 0)));
        editor.findViewById(R.id.btn_done).performClick();
        // The returned intent has not been started; callers either pass it to completeAndDecode or
        // ignore it.
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void wifiAndUrlReachTheCompleteScreenAsQrPayloads() throws Exception {
        QRCodeGenerateActivity screen = Robolectric.buildActivity(QRCodeGenerateActivity.class).setup().get();
        chooseType(screen, "WiFi");
        ((EditText) screen.findViewById(R.id.et_wifi_ssid)).setText("Office 5G");
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("p;ss:word");
        // WPA and false are expected because the test fills in neither field.
        String wifi = QrPayloads.wifiConfig("Office 5G", "p;ss:word", "WPA", false);
        // The payload is passed twice: as the expected editor output, and as the note that
        // identifies the saved history record.
        assertEquals(wifi, completeAndDecode(throughEditor(screen, wifi), wifi));

        // The same generate screen is reused, so switching the type must replace the WiFi payload.
        chooseType(screen, "网址");
        ((EditText) screen.findViewById(R.id.et_url)).setText("example.com/menu?t=3");
        // The typed text has no scheme, and the expected value is whatever toHttpUrl makes of it.
        String url = QrPayloads.toHttpUrl("example.com/menu?t=3");
        assertEquals(url, completeAndDecode(throughEditor(screen, url), url));
    }

    /** A contact's note and a mail subject's spaces reach the code as the user typed them. */
    @Test
    public void contactNoteAndMailSubjectReachTheCode() throws Exception {
        QRCodeGenerateActivity screen = Robolectric.buildActivity(QRCodeGenerateActivity.class).setup().get();
        chooseType(screen, "联系人");
        ((EditText) screen.findViewById(R.id.et_vcard_name)).setText("Li Lei");
        ((EditText) screen.findViewById(R.id.et_vcard_memo)).setText("Friday visit");
        // Empty strings stand for the contact fields left blank, so only the name and the memo
        // should reach the card.
        throughEditor(screen, QrPayloads.contactCard("Li Lei", "", "", "", "", "", "Friday visit"));

        chooseType(screen, "邮箱");
        ((EditText) screen.findViewById(R.id.et_email)).setText("li@example.com");
        ((EditText) screen.findViewById(R.id.et_email_subject)).setText("Hi there");
        // The subject's space must be percent-encoded as %20 for this exact string to match.
        throughEditor(screen, "mailto:li@example.com?subject=Hi%20there");
    }

    @Test
    public void emptyTextIsRefused() {
        QRCodeGenerateActivity screen = Robolectric.buildActivity(QRCodeGenerateActivity.class).setup().get();
        screen.findViewById(R.id.btn_generate).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // A null next intent proves that the refusal started no editor.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static QRCodeEditActivity editorFor(String content) {
        // Builds the editor's intent directly with a one-element contents array, skipping the
        // generate screen.
        Intent intent = new Intent().putExtra("barcode_type", "QR_CODE").putExtra("contents", new String[]{content});
        intent.setClassName("com.alneza.barcode", QRCodeEditActivity.class.getName());
        return Robolectric.buildActivity(QRCodeEditActivity.class, intent).setup().get();
    }

    /** The finder patterns stay square inside the default quiet zone, so round dots still read. */
    @Test
    public void circleDotsAtTheDefaultMarginStayReadable() throws Exception {
        QRCodeEditActivity editor = editorFor("https://example.com/a?b=1");
        editor.findViewById(R.id.btn_shape).performClick();
        RecyclerView shapes = ShadowDialog.getLatestDialog().findViewById(R.id.rv_dot_shapes);
        EditorTestSupport.layout(shapes);
        // findContainingItemView climbs from the matching text view to its row, and the row gets
        // the click.
        shapes.findContainingItemView(withText(shapes, "圆形")).performClick();
        assertEquals("https://example.com/a?b=1", decode(shownCode(editor.findViewById(R.id.rv_codes), 0)));
    }

    private static void typeTemplateName(QRCodeEditActivity editor, String name) {
        editor.findViewById(R.id.btn_save_template).performClick();
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) naming.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStyleSavedInTheEditorListsUnderAllAndCustomAndApplies() throws Exception {
        QRCodeEditActivity editor = editorFor("hello");
        editor.findViewById(R.id.btn_size).performClick();
        AlertDialog size = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) size.findViewById(R.id.et_width)).setText("600");
        ((EditText) size.findViewById(R.id.et_height)).setText("600");
        // Both edges are set to 600, which differs from the 800 default checked below, so applying
        // the template later has a visible effect.
        size.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A name made of one space must be refused with a toast.
        typeTemplateName(editor, " ");
        assertEquals("请输入模板名称", ShadowToast.getTextOfLatestToast());
        typeTemplateName(editor, "小方码");
        // Saving is asynchronous; the toast naming the template is the sign that it was stored.
        idleUntil(() -> "已保存模板：小方码".equals(ShadowToast.getTextOfLatestToast()));

        QRCodeEditActivity next = editorFor("hello");
        RecyclerView codes = next.findViewById(R.id.rv_codes);
        // A new editor starts at 800 pixels wide, showing that the saved template is not applied
        // on its own.
        assertEquals(800, shownCode(codes, 0).getWidth());
        next.findViewById(R.id.btn_template).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView templates = dialog.findViewById(R.id.rv_templates);
        // The first tab must list the single saved template, and tab 1 must list exactly that
        // template as well.
        idleUntil(() -> templates.getAdapter().getItemCount() == 1);
        ((TabLayout) dialog.findViewById(R.id.tab_categories)).getTabAt(1).select();
        idleUntil(() -> templates.getAdapter().getItemCount() == 1 && withText(row(templates, 0), "小方码") != null);
        // Tapping the row applies the template; the code must then be 600 wide and still decode to
        // hello.
        row(templates, 0).performClick();

        Bitmap code = shownCode(codes, 0);
        assertEquals(600, code.getWidth());
        assertEquals("hello", decode(code));
    }

    @Test
    public void aBarcodeTemplateIsRefusedInTheQrEditor() {
        QRCodeEditActivity editor = editorFor("hello");
        // The template is built in memory with type barcode and a blue foreground and is never
        // saved. onUse is called directly on a handler built with an empty list and an unused
        // dialog.
        BarcodeStyleTemplate template = new BarcodeStyleTemplate();
        template.setName("条码模板");
        template.setType("barcode");
        template.setForegroundColor(Color.BLUE);
        TextView label = new TextView(editor);
        new QRCodeEditActivity.TemplateActionHandler(editor, new StyleTemplateAdapter(editor, null),
                new AlertDialog.Builder(editor).create(), new List[]{new ArrayList<>()}, label, label).onUse(template);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(null, withText(alert.getWindow().getDecorView(), "⚠️ 模板类型不匹配"));
        // The foreground must still be black, which proves the blue barcode template was not
        // applied after the mismatch alert.
        assertEquals(Color.BLACK, editor.currentStyle.getForegroundColor());
    }
}
