/*
 * Round-trips a barcode style template through BarcodeTemplateRepository and checks
 * default-template seeding. Every call is asynchronous, so each test turns the repository's
 * callbacks into CompletableFutures and blocks on them with a timeout. An onError becomes an
 * AssertionError inside the future, and get then fails the test with the repository's message.
 * After each test, TestSupport.closeDatabase drains the repository's queued work and clears its
 * singleton and the database, so the next test starts empty.
 */
package app.barcode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeStyle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTemplateRepositoryTest {
    /**
     * This is taken when the test instance is built, after the previous test's closeDatabase has
     * cleared the static instance, so every test gets a repository on its own application.
     */
    private final BarcodeTemplateRepository repository =
            BarcodeTemplateRepository.getInstance(ApplicationProvider.getApplicationContext());

    /** Each test gets a database in its own application's files. */
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /**
     * The adapter is shared by both tests: a success completes the future with the list, and an
     * error completes it exceptionally.
     */
    static BarcodeTemplateRepository.TemplateListCallback listInto(CompletableFuture<List<BarcodeStyleTemplate>> answer) {
        return new BarcodeTemplateRepository.TemplateListCallback() {
            @Override public void onSuccess(List<BarcodeStyleTemplate> templates) { answer.complete(templates); }
            @Override public void onError(String error) { answer.completeExceptionally(new AssertionError(error)); }
        };
    }

    @Test
    public void savedTemplateComesBackWithEveryFieldEqual() throws Exception {
        BarcodeStyle style = new BarcodeStyle();
        // Every style setting is given a value, several of them far from their defaults, so a
        // setting dropped between save and load would show in the field-by-field comparison below.
        style.setWidth(640); style.setHeight(220); style.setForegroundColor(0xFF112233); style.setBackgroundColor(0xFFFEFDFC);
        style.setShowText(true); style.setTextSize(30); style.setTextColor(0xFF445566); style.setTextPosition("top");
        style.setCustomText("label"); style.setMargin(7); style.setShowEmbedContent(true); style.setEmbedContentPosition("bottom");
        style.setEmbedContentSize(21); style.setEmbedContentColor(0xFF778899); style.setLogoPath("/logos/a.png");
        style.setBuiltinLogoName("wechat"); style.setLastUsedLogoPath("/logos/b.png"); style.setLogoCornerRadius(0.25f);
        style.setLogoHasWhiteBackground(true); style.setLogoBackgroundPadding(0.05f); style.setLogoSize(0.2f); style.setLogoOpacity(200);
        style.setLogoHasBorder(true); style.setLogoBorderColor(0xFF0000AA); style.setLogoBorderWidth(0.004f); style.setLogoHasShadow(true);
        style.setLogoShadowColor(0xFF333333); style.setLogoShadowRadius(0.01f); style.setLogoShadowDx(0.003f); style.setLogoShadowDy(0.006f);
        style.setLogoBackgroundColor(0xFFEEEEEE); style.setDotShapeType(BarcodeStyle.DotShapeType.values()[1]);
        style.setEnableMultiColor(true); style.setMultiColorTopLeft(Color.RED); style.setMultiColorTopRight(Color.GREEN);
        style.setMultiColorBottomLeft(Color.BLUE); style.setMultiColorBottomRight(Color.MAGENTA); style.setEnableGradient(true);
        style.setGradientStartColor(Color.CYAN); style.setGradientEndColor(Color.YELLOW); style.setGradientDirection("vertical");
        style.setGradientCenterX(0.3f); style.setGradientCenterY(0.7f); style.setGradientRadius(1.5f);
        // The template is hidden on purpose: the query below must still return it.
        BarcodeStyleTemplate template = new BarcodeStyleTemplate();
        template.setName("我的模板");
        template.setDescription("蓝色标签");
        template.setCategory("business");
        template.setType("barcode");
        template.setEmbedContentText("embedded");
        template.setHidden(true);

        CompletableFuture<BarcodeStyleTemplate> saved = new CompletableFuture<>();
        repository.saveTemplateAsync(template, style, new BarcodeTemplateRepository.TemplatePreviewCallback() {
            @Override public void onSaved(BarcodeStyleTemplate t) { saved.complete(t); }
            @Override public void onError(String error) { saved.completeExceptionally(new AssertionError(error)); }
        });
        // saveTemplateAsync hands back the row it wrote, with the preview path filled in; this
        // copy is the reference for the comparison.
        BarcodeStyleTemplate written = saved.get(10, TimeUnit.SECONDS);
        assertTrue(new File(written.getPreviewPath()).isFile());

        CompletableFuture<List<BarcodeStyleTemplate>> found = new CompletableFuture<>();
        // The type and category match the template's own values from above, and the assertion that
        // follows requires exactly one row.
        repository.findTemplatesAsync("barcode", "business", listInto(found));
        List<BarcodeStyleTemplate> rows = found.get(10, TimeUnit.SECONDS);
        assertEquals(1, rows.size());
        BarcodeStyleTemplate read = rows.get(0);
        // Building the preview applies the template once, which counts a use and stamps the time.
        assertEquals(1, read.getUseCount());
        // Fields are compared by reflection so that a field added to BarcodeStyleTemplate is
        // checked without editing the test. The field name serves as the assertion message, so a
        // failure names the field.
        for (Field field : BarcodeStyleTemplate.class.getDeclaredFields()) {
            // The preview's use of the template changes these two fields after onSaved, so the
            // written and read copies differ there by design.
            if (field.getName().equals("useCount") || field.getName().equals("updatedAt")) continue;
            field.setAccessible(true);
            assertEquals(field.getName(), field.get(written), field.get(read));
        }
    }

    @Test
    public void defaultTemplatesAreSeededOnce() throws Exception {
        // Seeding runs twice, and the second run starts only after the first has reported success,
        // so any duplicates would come from the repository and not from overlapping runs.
        for (int i = 0; i < 2; i++) {
            CompletableFuture<Void> seeded = new CompletableFuture<>();
            repository.seedDefaultTemplatesAsync(new BarcodeTemplateRepository.SeedCallback() {
                @Override public void onSuccess() { seeded.complete(null); }
                @Override public void onError(String error) { seeded.completeExceptionally(new AssertionError(error)); }
            });
            seeded.get(30, TimeUnit.SECONDS);
        }
        CompletableFuture<List<BarcodeStyleTemplate>> loaded = new CompletableFuture<>();
        repository.loadTemplatesAsync("barcode", listInto(loaded));
        List<BarcodeStyleTemplate> templates = loaded.get(10, TimeUnit.SECONDS);
        // After two runs there are still 15 rows with 15 distinct names: the second run added
        // nothing.
        assertEquals(15, templates.size());
        assertEquals(15, templates.stream().map(BarcodeStyleTemplate::getName).distinct().count());
        // Every seeded template must be locked and must have a preview file on disk.
        assertTrue(templates.stream().allMatch(t -> t.isLocked() && new File(t.getPreviewPath()).isFile()));
    }
}
