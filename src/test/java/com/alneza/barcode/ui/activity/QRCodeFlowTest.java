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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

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
        screen.findViewById(R.id.card_content_type).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView types = sheet.findViewById(R.id.rv_content_types);
        EditorTestSupport.layout(types);
        ((View) withText(types, name).getParent()).performClick();
    }

    /** Generate screen → editor → finish; returns what the editor hands to the complete screen. */
    private static Intent throughEditor(QRCodeGenerateActivity screen, String expected) throws Exception {
        screen.findViewById(R.id.btn_generate).performClick();
        Intent toEditor = shadowOf(screen).getNextStartedActivity();
        assertEquals(QRCodeEditActivity.class.getName(), toEditor.getComponent().getClassName());
        QRCodeEditActivity editor = Robolectric.buildActivity(QRCodeEditActivity.class, toEditor).setup().get();
        assertEquals(expected, decode(shownCode(editor.findViewById(R.id.rv_codes), 0)));
        editor.findViewById(R.id.btn_done).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void wifiAndUrlReachTheCompleteScreenAsQrPayloads() throws Exception {
        QRCodeGenerateActivity screen = Robolectric.buildActivity(QRCodeGenerateActivity.class).setup().get();
        chooseType(screen, "WiFi");
        ((EditText) screen.findViewById(R.id.et_wifi_ssid)).setText("Office 5G");
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText("p;ss:word");
        String wifi = QrPayloads.wifiConfig("Office 5G", "p;ss:word", "WPA", false);
        assertEquals(wifi, completeAndDecode(throughEditor(screen, wifi), wifi));

        chooseType(screen, "网址");
        ((EditText) screen.findViewById(R.id.et_url)).setText("example.com/menu?t=3");
        String url = QrPayloads.toHttpUrl("example.com/menu?t=3");
        assertEquals(url, completeAndDecode(throughEditor(screen, url), url));
    }

    @Test
    public void emptyTextIsRefused() {
        QRCodeGenerateActivity screen = Robolectric.buildActivity(QRCodeGenerateActivity.class).setup().get();
        screen.findViewById(R.id.btn_generate).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static QRCodeEditActivity editorFor(String content) {
        Intent intent = new Intent().putExtra("barcode_type", "QR_CODE").putExtra("contents", new String[]{content});
        intent.setClassName("com.alneza.barcode", QRCodeEditActivity.class.getName());
        return Robolectric.buildActivity(QRCodeEditActivity.class, intent).setup().get();
    }

    private static int darkestColor(Bitmap code) {
        int darkest = Color.WHITE;
        for (int x = 0; x < code.getWidth(); x += 4) {
            int c = code.getPixel(x, code.getHeight() / 2);
            if (Color.red(c) + Color.green(c) + Color.blue(c) < Color.red(darkest) + Color.green(darkest) + Color.blue(darkest)) darkest = c;
        }
        return darkest;
    }

    @Test
    public void applyingAQrTemplateRestylesTheCode() throws Exception {
        BarcodeStyle red = new BarcodeStyle();
        red.setWidth(600);
        red.setHeight(600);
        red.setForegroundColor(0xFFB00000);
        EditorTestSupport.saveTemplate("红色二维码", "qrcode", "custom", red);
        QRCodeEditActivity editor = editorFor("hello");
        RecyclerView codes = editor.findViewById(R.id.rv_codes);
        assertEquals(Color.BLACK, darkestColor(shownCode(codes, 0)));

        editor.findViewById(R.id.btn_template).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView templates = dialog.findViewById(R.id.rv_templates);
        idleUntil(() -> templates.getAdapter().getItemCount() == 1);
        row(templates, 0).performClick();

        Bitmap code = shownCode(codes, 0);
        assertEquals(0xFFB00000, darkestColor(code));
        assertEquals(600, code.getWidth());
        assertEquals("hello", decode(code));
    }

    @Test
    public void aBarcodeTemplateIsRefusedInTheQrEditor() {
        QRCodeEditActivity editor = editorFor("hello");
        BarcodeStyleTemplate template = new BarcodeStyleTemplate();
        template.setName("条码模板");
        template.setType("barcode");
        template.setForegroundColor(Color.BLUE);
        TextView label = new TextView(editor);
        new QRCodeEditActivity.TemplateActionHandler(editor, new StyleTemplateAdapter(editor, null),
                new AlertDialog.Builder(editor).create(), new List[]{new ArrayList<>()}, label, label).onUse(template);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(null, withText(alert.getWindow().getDecorView(), "⚠️ 模板类型不匹配"));
        assertEquals(Color.BLACK, editor.currentStyle.getForegroundColor());
    }
}
