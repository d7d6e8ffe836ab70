/*
 * Walks single-code generation from BarcodeGenerateActivity into BarcodeEditActivity and on to the
 * complete screen, checking the drawn codes by decoding them. typeScreen picks a type by its
 * spinner position and taps generate. A refused content leaves a toast and starts nothing.
 * editorFor starts the editor directly with one CODE-128 content for the template tests, which use
 * either the template dialog's tabs or a TemplateActionHandler built by hand. The database is
 * closed after each test.
 */
package com.alneza.barcode.ui.activity;

import static com.alneza.barcode.TestSupport.decode;
import static com.alneza.barcode.TestSupport.withText;
import static com.alneza.barcode.ui.activity.EditorTestSupport.completeAndDecode;
import static com.alneza.barcode.ui.activity.EditorTestSupport.idleUntil;
import static com.alneza.barcode.ui.activity.EditorTestSupport.row;
import static com.alneza.barcode.ui.activity.EditorTestSupport.shownCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeStyle;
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

@RunWith(RobolectricTestRunner.class)
public class BarcodeFlowTest {

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Picks the type at its spinner position, types the content and taps 生成. */
    private static BarcodeGenerateActivity typeScreen(int position, String label, String content) {
        BarcodeGenerateActivity screen = Robolectric.buildActivity(BarcodeGenerateActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.T8)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Asserting the label ties the spinner position to its type, so a reordered list fails
        // here rather than later.
        assertEquals(label, ((TextView) screen.findViewById(R.id.Lb)).getText().toString());
        ((EditText) screen.findViewById(R.id.G4)).setText(content);
        screen.findViewById(R.id.h1).performClick();
        return screen;
    }

    /** The screen takes the 12 digits and the code carries the check digit the writer appends. */
    @Test
    public void ean13GoesThroughTheEditorToTheCompleteScreen() throws Exception {
        // Worked check digit for 590123412345: the odd places give 5+0+2+4+2+4 = 17 and the even
        // places give 9+1+3+1+3+5 = 22, tripled to 66. 17 + 66 = 83, and 7 brings that to 90, so
        // the code reads 5901234123457.
        BarcodeGenerateActivity screen = typeScreen(1, "EAN-13", "590123412345");
        Intent toEditor = shadowOf(screen).getNextStartedActivity();
        assertEquals(BarcodeEditActivity.class.getName(), toEditor.getComponent().getClassName());
        BarcodeEditActivity editor = Robolectric.buildActivity(BarcodeEditActivity.class, toEditor).setup().get();
        // The first editor row's bitmap must already decode before any edit.
        assertEquals("5901234123457", decode(shownCode(editor.findViewById(R.id.rv_codes), 0)));
        editor.findViewById(R.id.btn_done).performClick();
        // Done hands off to the complete screen, whose code must carry the same 13 digits.
        assertEquals("5901234123457", completeAndDecode(shadowOf(editor).getNextStartedActivity(), "590123412345"));
    }

    /** A square type starts square in the editor, so it reads without a size change. */
    @Test
    public void dataMatrixDecodesInTheEditorAtItsStartingSize() throws Exception {
        BarcodeGenerateActivity screen = typeScreen(11, "DataMatrix", "LOT-2026-0042");
        BarcodeEditActivity editor = Robolectric.buildActivity(BarcodeEditActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        Bitmap code = shownCode(editor.findViewById(R.id.rv_codes), 0);
        // Equal width and height confirm that DataMatrix, position 11 in the spinner, starts
        // square.
        assertEquals(code.getWidth(), code.getHeight());
        assertEquals("LOT-2026-0042", decode(code));
    }

    /** Content that the type's generator refuses is refused on the screen, with its message. */
    @Test
    public void contentTheTypeRefusesIsRefusedOnTheScreen() {
        // Thirteen digits are refused for EAN-13. The message numbers the line and repeats the
        // content.
        BarcodeGenerateActivity screen = typeScreen(1, "EAN-13", "5901234123458");
        assertEquals("第 1 行：EAN-13 必须输入12位数字（第13位校验位由系统自动生成）\n内容：5901234123458",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The asterisk lies outside the CODE-39 character set listed in the message.
        screen = typeScreen(5, "CODE-39", "AB*12");
        assertEquals("第 1 行：CODE-39 只支持数字、大写字母和符号（- . $ / + % 空格）\n内容：AB*12",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static BarcodeEditActivity editorFor(String content) {
        // Contents go in as a one-element array, so the editor shows a single CODE-128 code.
        Intent intent = new Intent().putExtra("barcode_type", "CODE_128").putExtra("contents", new String[]{content});
        intent.setClassName("com.alneza.barcode", BarcodeEditActivity.class.getName());
        return Robolectric.buildActivity(BarcodeEditActivity.class, intent).setup().get();
    }

    @Test
    public void aSavedCustomTemplateShowsUnderItsTabAndCanBeDeleted() throws Exception {
        EditorTestSupport.saveTemplate("我的条码", "barcode", "custom", new BarcodeStyle());
        BarcodeEditActivity editor = editorFor("ABC-123");
        editor.findViewById(R.id.btn_template).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView templates = dialog.findViewById(R.id.rv_templates);
        ((TabLayout) dialog.findViewById(R.id.tab_categories)).getTabAt(1).select();
        idleUntil(() -> templates.getAdapter().getItemCount() == 1);
        assertNotNull(withText(row(templates, 0), "我的条码"));

        row(templates, 0).findViewById(R.id.M5).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> templates.getAdapter().getItemCount() == 0);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQrTemplateIsRefusedInTheBarcodeEditor() {
        BarcodeEditActivity editor = editorFor("ABC-123");
        BarcodeStyleTemplate template = new BarcodeStyleTemplate();
        template.setName("二维码模板");
        template.setType("qrcode");
        template.setForegroundColor(Color.BLUE);
        TextView label = new TextView(editor);
        // The handler gets a fresh adapter and dialog, a one-slot array holding an empty list, and
        // the same TextView for both label arguments. Only onUse is exercised.
        new TemplateActionHandler(editor, new StyleTemplateAdapter(editor, null), new AlertDialog.Builder(editor).create(),
                new List[]{new ArrayList<BarcodeStyleTemplate>()}, label, label).onUse(template);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(alert.getWindow().getDecorView(), "\u26a0\ufe0f 模板类型不匹配"));
        // The template's blue never reaches the editor, and the current style keeps a black
        // foreground.
        assertEquals(Color.BLACK, editor.currentStyle.getForegroundColor());
    }
}
