/*
 * Keeps barcode style templates in a Room table and converts them to and from BarcodeStyle
 * objects. One shared instance owns the DAO and a single-thread executor. Each public *Async
 * method queues its private worker there, so database work, preview rendering and file writes run
 * one at a time in submission order. Every callback is invoked on that background thread. Saving
 * and seeding render a sample barcode or QR code from the template, write it as a PNG under the
 * app's files directory and store that path on the row; deleting removes the file before the row.
 */
package app.barcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;
import barcode.dao.BarcodeStyleTemplateDao;

import com.google.zxing.WriterException;
import com.alneza.barcode.database.AppDatabase;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 条码模板本地数据库仓库
 * 
 * 负责 Room 数据库的 CRUD + 预览图自动生成
 * 
 * 使用方法：
 *   // 获取实例
 *   BarcodeTemplateRepository repo = BarcodeTemplateRepository.getInstance(context);
 *   
 *   // 查询模板（按分类）
 *   repo.loadTemplatesAsync("business", callback);
 *   
 *   // 搜索模板
 *   repo.findTemplatesAsync("商务", null, callback);
 *   
 *   // 保存新模板
 *   repo.saveTemplateAsync(newTemplate, style, callback);
 *   
 *   // 应用模板
 *   BarcodeStyle style = repo.toBarcodeStyle(template);
 */
public class BarcodeTemplateRepository {

    /**
     * Created lazily by getInstance and kept for the life of the process; calls after the first
     * ignore their context argument.
     */
    private static BarcodeTemplateRepository instance;
    private BarcodeStyleTemplateDao templateDao;
    /**
     * One worker thread, so tasks never overlap: a save queued after a seed sees the seeded rows,
     * and a callback that blocks delays every later task.
     */
    private ExecutorService executor;
    /**
     * Application context, used to find the files directory where previews are written; holding it
     * rather than the caller's context keeps the singleton from pinning an Activity.
     */
    private Context context;

    // ==================== 回调接口 ====================

    public interface TemplateListCallback {
        /**
         * Receives the DAO's list exactly as returned, empty lists included, on the executor
         * thread.
         */
        void onSuccess(List<BarcodeStyleTemplate> templates);
        /**
         * Receives the caught exception's getMessage(), which can be null.
         */
        void onError(String error);
    }

    public interface TemplatePreviewCallback {
        /**
         * Receives the same object the caller passed in, now carrying its preview path and new
         * database id.
         */
        void onSaved(BarcodeStyleTemplate template);
        void onError(String error);
    }

    public interface SimpleCallback {
        void onSuccess();
        void onError(String error);
    }

    // ==================== 单例 ====================

    private BarcodeTemplateRepository(Context context) {
        this.context = context.getApplicationContext();
        AppDatabase db = AppDatabase.getInstance(context);
        this.templateDao = db.barcodeStyleTemplateDao();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * synchronized so two threads racing on the first call cannot build two instances, each with
     * its own executor and thread.
     */
    public static synchronized BarcodeTemplateRepository getInstance(Context context) {
        if (instance == null) {
            instance = new BarcodeTemplateRepository(context);
        }
        return instance;
    }

    // ==================== 格式转换 ====================

    /**
     * 将 BarcodeStyle 复制到 BarcodeStyleTemplate
     */
    private void copyStyleToTemplate(BarcodeStyle style, BarcodeStyleTemplate template) {
        // Field-for-field copy; toBarcodeStyle performs the reverse, so a field added to one must
        // be added to the other to survive a save and reload.
        template.setWidth(style.getWidth());
        template.setHeight(style.getHeight());
        template.setForegroundColor(style.getForegroundColor());
        template.setBackgroundColor(style.getBackgroundColor());
        template.setShowText(style.isShowText());
        template.setTextSize(style.getTextSize());
        template.setTextColor(style.getTextColor());
        // A null position is stored as "bottom", the same fallback toBarcodeStyle applies when
        // reading it back.
        template.setTextPosition(style.getTextPosition() != null ? style.getTextPosition() : "bottom");
        template.setCustomText(style.getCustomText());
        template.setMargin(style.getMargin());
        template.setShowEmbedContent(style.isShowEmbedContent());
        template.setEmbedContentPosition(style.getEmbedContentPosition());
        template.setEmbedContentSize(style.getEmbedContentSize());
        template.setEmbedContentColor(style.getEmbedContentColor());
        template.setLogoPath(style.getLogoPath());
        template.setBuiltinLogoName(style.getBuiltinLogoName());
        template.setLastUsedLogoPath(style.getLastUsedLogoPath());

        template.setLogoCornerRadius(style.getLogoCornerRadius());
        template.setLogoHasWhiteBackground(style.isLogoHasWhiteBackground());
        template.setLogoBackgroundPadding(style.getLogoBackgroundPadding());
        template.setLogoSize(style.getLogoSize());
        template.setLogoOpacity(style.getLogoOpacity());
        template.setLogoHasBorder(style.isLogoHasBorder());
        template.setLogoBorderColor(style.getLogoBorderColor());
        template.setLogoBorderWidth(style.getLogoBorderWidth());
        template.setLogoHasShadow(style.isLogoHasShadow());
        template.setLogoShadowColor(style.getLogoShadowColor());
        template.setLogoShadowRadius(style.getLogoShadowRadius());
        template.setLogoShadowDx(style.getLogoShadowDx());
        template.setLogoShadowDy(style.getLogoShadowDy());
        template.setLogoBackgroundColor(style.getLogoBackgroundColor());

        // The enum is stored by name() so toBarcodeStyle can valueOf it back; when the style has
        // no shape, the template keeps whatever value it already held.
        if (style.getDotShapeType() != null) {
            template.setDotShapeType(style.getDotShapeType().name());
        }
        template.setEnableMultiColor(style.isEnableMultiColor());
        template.setMultiColorTopLeft(style.getMultiColorTopLeft());
        template.setMultiColorTopRight(style.getMultiColorTopRight());
        template.setMultiColorBottomLeft(style.getMultiColorBottomLeft());
        template.setMultiColorBottomRight(style.getMultiColorBottomRight());
        template.setEnableGradient(style.isEnableGradient());
        template.setGradientStartColor(style.getGradientStartColor());
        template.setGradientEndColor(style.getGradientEndColor());
        // Copied as is, null included; toBarcodeStyle only applies it back when it is non-null.
        template.setGradientDirection(style.getGradientDirection());
        template.setGradientCenterX(style.getGradientCenterX());
        template.setGradientCenterY(style.getGradientCenterY());
        template.setGradientRadius(style.getGradientRadius());
    }

    // ==================== 默认模板 ====================

    private List<BarcodeStyleTemplate> createDefaultTemplates() {
        // Builds 15 locked templates, all of type "barcode" with text hidden and embedded content
        // off, in four categories: default, minimal, business and colorful. Fields not set here,
        // such as logo, gradient and multi-color settings, keep whatever the entity class
        // initializes them to.
        List<BarcodeStyleTemplate> defaults = new ArrayList<>();

        // 1. 标准黑白
        BarcodeStyleTemplate t1 = new BarcodeStyleTemplate();
        t1.setName("标准黑白");
        t1.setDescription("经典黑白样式，适合打印");
        t1.setCategory("default");
        // The "barcode" type sends generatePreview down its one-dimensional branch, so every
        // default preview is a CODE_128 sample.
        t1.setType("barcode");
        t1.setLocked(true);
                t1.setWidth(800);
                t1.setHeight(300);
                t1.setForegroundColor(Color.BLACK);
                t1.setBackgroundColor(Color.WHITE);
                t1.setShowText(false);
                t1.setTextSize(28);
                t1.setTextColor(Color.BLACK);
                // Margin 1 for the standard sizes; the compact defaults use 0, and the large ones
                // use 10, 15 or 20 as width grows from 1000 to 1400.
                t1.setMargin(0x01);
                t1.setShowEmbedContent(false);
        defaults.add(t1);

        // 2. 极简风格
        BarcodeStyleTemplate t2 = new BarcodeStyleTemplate();
        t2.setName("极简风格");
        t2.setDescription("无边距，紧凑布局");
        t2.setCategory("minimal");
        t2.setType("barcode");
        t2.setLocked(true);
                t2.setWidth(600);
                t2.setHeight(200);
                t2.setForegroundColor(Color.BLACK);
                t2.setBackgroundColor(Color.WHITE);
                t2.setShowText(false);
                t2.setTextSize(24);
                t2.setTextColor(Color.BLACK);
                t2.setMargin(0x00);
                t2.setShowEmbedContent(false);
        defaults.add(t2);

        // 3. 高对比度
        BarcodeStyleTemplate t3 = new BarcodeStyleTemplate();
        t3.setName("高对比度");
        t3.setDescription("增强可读性，扫描更快");
        t3.setCategory("default");
        t3.setType("barcode");
        t3.setLocked(true);
                t3.setWidth(1000);
                t3.setHeight(350);
                t3.setForegroundColor(Color.BLACK);
                t3.setBackgroundColor(Color.WHITE);
                t3.setShowText(false);
                t3.setTextSize(36);
                t3.setTextColor(Color.BLACK);
                t3.setMargin(10);
                t3.setShowEmbedContent(false);
        defaults.add(t3);

        // 4. 蓝色商务
        BarcodeStyleTemplate t4 = new BarcodeStyleTemplate();
        t4.setName("蓝色商务");
        t4.setDescription("专业商务风格");
        t4.setCategory("business");
        t4.setType("barcode");
        t4.setLocked(true);
                t4.setWidth(800);
                t4.setHeight(300);
                // parseColor turns the #RRGGBB string into an opaque ARGB int; text color gets the
                // same value so bars and label match.
                t4.setForegroundColor(Color.parseColor("#1E88E5"));
                t4.setBackgroundColor(Color.WHITE);
                t4.setShowText(false);
                t4.setTextSize(28);
                t4.setTextColor(Color.parseColor("#1E88E5"));
                t4.setMargin(0x01);
                t4.setShowEmbedContent(false);
        defaults.add(t4);

        // 5. 绿色清新
        BarcodeStyleTemplate t5 = new BarcodeStyleTemplate();
        t5.setName("绿色清新");
        t5.setDescription("清新自然，适合零售");
        t5.setCategory("colorful");
        t5.setType("barcode");
        t5.setLocked(true);
                t5.setWidth(800);
                t5.setHeight(300);
                t5.setForegroundColor(Color.parseColor("#43A047"));
                t5.setBackgroundColor(Color.WHITE);
                t5.setShowText(false);
                t5.setTextSize(28);
                t5.setTextColor(Color.parseColor("#43A047"));
                t5.setMargin(0x01);
                t5.setShowEmbedContent(false);
        defaults.add(t5);

        // 6. 橙色活力
        BarcodeStyleTemplate t6 = new BarcodeStyleTemplate();
        t6.setName("橙色活力");
        t6.setDescription("充满活力，吸引眼球");
        t6.setCategory("colorful");
        t6.setType("barcode");
        t6.setLocked(true);
                t6.setWidth(800);
                t6.setHeight(300);
                t6.setForegroundColor(Color.parseColor("#FF6F00"));
                t6.setBackgroundColor(Color.WHITE);
                t6.setShowText(false);
                t6.setTextSize(28);
                t6.setTextColor(Color.parseColor("#FF6F00"));
                t6.setMargin(0x01);
                t6.setShowEmbedContent(false);
        defaults.add(t6);

        // 7. 大号打印
        BarcodeStyleTemplate t7 = new BarcodeStyleTemplate();
        t7.setName("大号打印");
        t7.setDescription("特大尺寸，远距离可见");
        t7.setCategory("business");
        t7.setType("barcode");
        t7.setLocked(true);
                t7.setWidth(1200);
                t7.setHeight(400);
                t7.setForegroundColor(Color.BLACK);
                t7.setBackgroundColor(Color.WHITE);
                t7.setShowText(false);
                t7.setTextSize(48);
                t7.setTextColor(Color.BLACK);
                t7.setMargin(15);
                t7.setShowEmbedContent(false);
        defaults.add(t7);

        // 8. 小巧精致
        BarcodeStyleTemplate t8 = new BarcodeStyleTemplate();
        t8.setName("小巧精致");
        t8.setDescription("节省空间，适合标签");
        t8.setCategory("minimal");
        t8.setType("barcode");
        t8.setLocked(true);
                t8.setWidth(500);
                t8.setHeight(180);
                t8.setForegroundColor(Color.BLACK);
                t8.setBackgroundColor(Color.WHITE);
                t8.setShowText(false);
                t8.setTextSize(20);
                t8.setTextColor(Color.BLACK);
                t8.setMargin(0x01);
                t8.setShowEmbedContent(false);
        defaults.add(t8);

        // 9. 紫色优雅
        BarcodeStyleTemplate t9 = new BarcodeStyleTemplate();
        t9.setName("紫色优雅");
        t9.setDescription("优雅紫色，适合高端产品");
        t9.setCategory("colorful");
        t9.setType("barcode");
        t9.setLocked(true);
                t9.setWidth(800);
                t9.setHeight(300);
                t9.setForegroundColor(Color.parseColor("#7B1FA2"));
                t9.setBackgroundColor(Color.WHITE);
                t9.setShowText(false);
                t9.setTextSize(28);
                t9.setTextColor(Color.parseColor("#7B1FA2"));
                t9.setMargin(0x01);
                t9.setShowEmbedContent(false);
        defaults.add(t9);

        // 10. 红色醒目
        BarcodeStyleTemplate t10 = new BarcodeStyleTemplate();
        t10.setName("红色醒目");
        t10.setDescription("醒目红色，警示标识");
        t10.setCategory("colorful");
        t10.setType("barcode");
        t10.setLocked(true);
                t10.setWidth(800);
                t10.setHeight(300);
                t10.setForegroundColor(Color.parseColor("#D32F2F"));
                t10.setBackgroundColor(Color.WHITE);
                t10.setShowText(false);
                t10.setTextSize(28);
                t10.setTextColor(Color.parseColor("#D32F2F"));
                t10.setMargin(0x01);
                t10.setShowEmbedContent(false);
        defaults.add(t10);

        // 11. 青色科技
        BarcodeStyleTemplate t11 = new BarcodeStyleTemplate();
        t11.setName("青色科技");
        t11.setDescription("科技感十足，现代风格");
        t11.setCategory("colorful");
        t11.setType("barcode");
        t11.setLocked(true);
                t11.setWidth(800);
                t11.setHeight(300);
                t11.setForegroundColor(Color.parseColor("#00ACC1"));
                t11.setBackgroundColor(Color.WHITE);
                t11.setShowText(false);
                t11.setTextSize(28);
                t11.setTextColor(Color.parseColor("#00ACC1"));
                t11.setMargin(0x01);
                t11.setShowEmbedContent(false);
        defaults.add(t11);

        // 12. 深灰商务
        BarcodeStyleTemplate t12 = new BarcodeStyleTemplate();
        t12.setName("深灰商务");
        t12.setDescription("低调专业，商务首选");
        t12.setCategory("business");
        t12.setType("barcode");
        t12.setLocked(true);
                t12.setWidth(800);
                t12.setHeight(300);
                t12.setForegroundColor(Color.parseColor("#424242"));
                t12.setBackgroundColor(Color.WHITE);
                t12.setShowText(false);
                t12.setTextSize(28);
                t12.setTextColor(Color.parseColor("#424242"));
                t12.setMargin(0x01);
                t12.setShowEmbedContent(false);
        defaults.add(t12);

        // 13. 超大仓储
        BarcodeStyleTemplate t13 = new BarcodeStyleTemplate();
        t13.setName("超大仓储");
        t13.setDescription("仓库专用，超大尺寸");
        t13.setCategory("business");
        t13.setType("barcode");
        t13.setLocked(true);
                t13.setWidth(1400);
                t13.setHeight(500);
                t13.setForegroundColor(Color.BLACK);
                t13.setBackgroundColor(Color.WHITE);
                t13.setShowText(false);
                t13.setTextSize(56);
                t13.setTextColor(Color.BLACK);
                t13.setMargin(20);
                t13.setShowEmbedContent(false);
        defaults.add(t13);

        // 14. 迷你标签
        BarcodeStyleTemplate t14 = new BarcodeStyleTemplate();
        t14.setName("迷你标签");
        t14.setDescription("超小尺寸，珠宝标签");
        t14.setCategory("minimal");
        t14.setType("barcode");
        t14.setLocked(true);
                t14.setWidth(400);
                t14.setHeight(150);
                t14.setForegroundColor(Color.BLACK);
                t14.setBackgroundColor(Color.WHITE);
                t14.setShowText(false);
                t14.setTextSize(16);
                t14.setTextColor(Color.BLACK);
                t14.setMargin(0x00);
                t14.setShowEmbedContent(false);
        defaults.add(t14);

        // 15. 无文本简洁
        BarcodeStyleTemplate t15 = new BarcodeStyleTemplate();
                t15.setName("无文本简洁");
        t15.setDescription("纯条码，无文本信息");
        t15.setCategory("minimal");
        t15.setType("barcode");
        t15.setLocked(true);
                t15.setWidth(700);
                t15.setHeight(250);
                t15.setForegroundColor(Color.BLACK);
                t15.setBackgroundColor(Color.WHITE);
                t15.setShowText(false);
                t15.setTextSize(28);
                t15.setTextColor(Color.BLACK);
                t15.setMargin(0x01);
                t15.setShowEmbedContent(false);
        defaults.add(t15);

        // New list and new entities on every call, so seeding can set preview paths on them
        // without touching any earlier result.
        return defaults;
    }

    // ==================== 使用记录 ====================

    /**
     * 记录模板使用
     */
    private void recordUsage(BarcodeStyleTemplate template) {
        // Passes the row id and the current wall-clock time in milliseconds to the DAO; only ever
        // run on the executor, queued from toBarcodeStyle.
        templateDao.incrementUsage(template.getId(), System.currentTimeMillis());
    }

    // ==================== 删除 ====================

    private void deleteTemplate(BarcodeStyleTemplate template, SimpleCallback callback) {
        // Exceptions from the file steps or the DAO are caught and reported through onError
        // instead of reaching the executor.
        try {
            // 删除预览图文件
            if (template.getPreviewPath() != null) {
                File previewFile = new File(template.getPreviewPath());
                if (previewFile.exists()) {
                    previewFile.delete();
                }
            }
            templateDao.delete(template);
            if (callback != null) callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    // ==================== 加载模板 ====================

    private void loadTemplates(String category, TemplateListCallback callback) {
        try {
            // Category goes straight to the DAO with no filtering or sorting here; the list
            // reaches onSuccess as returned.
            List<BarcodeStyleTemplate> list = templateDao.getByTemplateType(category);
            if (callback != null) callback.onSuccess(list);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    // ==================== 搜索 ====================

    private void findTemplates(String keyword, String category, TemplateListCallback callback) {
        try {
            // Keyword and category are forwarded in that order without trimming or null checks, so
            // a null category from findTemplatesAsync reaches the query unchanged.
            List<BarcodeStyleTemplate> list = templateDao.getByTypeAndCategory(keyword, category);
            if (callback != null) callback.onSuccess(list);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    // ==================== 默认模板初始化 ====================

    /**
     * 数据库为空时写入默认模板
     */
    private void seedDefaultTemplates(SeedCallback callback) {
        try {
            // Seeding runs only when the table holds no default (locked) template. User-made
            // templates don't count, and defaults are seeded again once all of them are deleted.
            List<BarcodeStyleTemplate> existing = templateDao.getDefaults();
            // Both paths end in onSuccess, so a caller cannot tell a skipped seed from one that
            // inserted rows.
            if (!existing.isEmpty()) {
                // 已有数据，跳过初始化
                if (callback != null) callback.onSuccess();
                return;
            }

            List<BarcodeStyleTemplate> defaults = createDefaultTemplates();
            // 为每个默认模板生成预览图
            for (BarcodeStyleTemplate t : defaults) {
                // generatePreview calls toBarcodeStyle, which also queues a usage update for this
                // template; that update runs only after the whole seeding task ends.
                t.setPreviewPath(generatePreview(t));
                templateDao.insert(t);
            }
            if (callback != null) callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    /**
     * Same shape as SimpleCallback, used only by the seeding path.
     */
    public interface SeedCallback {
        void onSuccess();
        void onError(String error);
    }

    // ==================== 保存模板 ====================

    /**
     * 生成预览图并保存新模板
     */
    private void saveNewTemplate(BarcodeStyle style, BarcodeStyleTemplate template, TemplatePreviewCallback callback) {
        // Order matters: the style is copied first so the preview reflects it, the path is set
        // before insert so it is saved with the row, and the id is set after insert so the caller
        // gets the new key.
        try {
            // 先转换样式数据
            copyStyleToTemplate(style, template);

            // 生成预览图
            String previewPath = generatePreview(template);
            template.setPreviewPath(previewPath);

            // 保存到数据库
            long id = templateDao.insert(template);
            // insert returns the new row id; the usage update queued during generatePreview calls
            // getId() only when it runs, which is after this assignment.
            template.setId(id);

            if (callback != null) callback.onSaved(template);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    // ==================== 预览图 ====================

    /**
     * 生成预览图（保存到文件并返回路径）
     */
    private String generatePreview(BarcodeStyleTemplate template) throws WriterException, IOException {
        // 从模板创建样式
        BarcodeStyle style = toBarcodeStyle(template);

        // 根据模板类型选择一维码或二维码预览
        Bitmap previewBitmap;
        // Any non-null type other than "qrcode" is drawn as a one-dimensional barcode; a null type
        // falls to the QR branch.
        String type = template.getType();
        if (type != null && !"qrcode".equals(type)) {
            // 一维码预览
            style.setWidth(400);
            style.setHeight(150);
            style.setTextSize(template.getTextSize() / 2);
            style.setShowEmbedContent(false);
            // Fixed sample content encoded as CODE_128, with null as the last argument.
            previewBitmap = BarcodeImageGenerator.createBarcodeWithContent(
                    "123456789012", BarcodeType.CODE_128, style, null);
        } else {
            // 二维码预览
            style.setWidth(400);
            style.setHeight(400);
            style.setTextSize(template.getTextSize() / 2);
            style.setShowEmbedContent(false);
            // Same sizing rules on a square canvas, with a short fixed QR payload.
            previewBitmap = BarcodeRenderer.encodeQrCode("123", style);
        }

        // 保存到文件
        File previewDir = new File(context.getFilesDir(), "style_previews");
        if (!previewDir.exists()) previewDir.mkdirs();

        // Named from the current time in milliseconds rather than the template's name or id, which
        // is not yet assigned for new templates.
        String fileName = "preview_" + System.currentTimeMillis() + ".png";
        File previewFile = new File(previewDir, fileName);

        FileOutputStream fos = new FileOutputStream(previewFile);
        // PNG is lossless, so the quality value 90 does not change the output.
        previewBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        fos.flush();
        fos.close();

        // This absolute path is stored on the row and later read by deleteTemplate to remove the
        // file.
        return previewFile.getAbsolutePath();
    }

    // ==================== 应用模板 ====================

    /**
     * 从数据库模板创建 BarcodeStyle
     */
    public BarcodeStyle toBarcodeStyle(BarcodeStyleTemplate template) {
        BarcodeStyle style = new BarcodeStyle();
        style.setWidth(template.getWidth());
        style.setHeight(template.getHeight());
        style.setForegroundColor(template.getForegroundColor());
        style.setBackgroundColor(template.getBackgroundColor());
        style.setShowText(template.isShowText());
        style.setTextSize(template.getTextSize());
        style.setTextColor(template.getTextColor());
        // Same "bottom" fallback as copyStyleToTemplate, so a null stored position reads back as
        // bottom.
        style.setTextPosition(template.getTextPosition() != null ? template.getTextPosition() : "bottom");
        style.setCustomText(template.getCustomText());
        style.setMargin(template.getMargin());
        style.setShowEmbedContent(template.isShowEmbedContent());
        style.setEmbedContentPosition(template.getEmbedContentPosition());
        style.setEmbedContentSize(template.getEmbedContentSize());
        style.setEmbedContentColor(template.getEmbedContentColor());
        style.setLogoPath(template.getLogoPath());
        style.setBuiltinLogoName(template.getBuiltinLogoName());
        style.setLastUsedLogoPath(template.getLastUsedLogoPath());

        style.setLogoCornerRadius(template.getLogoCornerRadius());
        style.setLogoHasWhiteBackground(template.isLogoHasWhiteBackground());
        style.setLogoBackgroundPadding(template.getLogoBackgroundPadding());
        style.setLogoSize(template.getLogoSize());
        style.setLogoOpacity(template.getLogoOpacity());
        style.setLogoHasBorder(template.isLogoHasBorder());
        style.setLogoBorderColor(template.getLogoBorderColor());
        style.setLogoBorderWidth(template.getLogoBorderWidth());
        style.setLogoHasShadow(template.isLogoHasShadow());
        style.setLogoShadowColor(template.getLogoShadowColor());
        style.setLogoShadowRadius(template.getLogoShadowRadius());
        style.setLogoShadowDx(template.getLogoShadowDx());
        style.setLogoShadowDy(template.getLogoShadowDy());
        style.setLogoBackgroundColor(template.getLogoBackgroundColor());

        // A null stored shape leaves the style's own default. A stored name that matches no enum
        // constant falls back to NORMAL instead of throwing.
        if (template.getDotShapeType() != null) {
            try {
                style.setDotShapeType(BarcodeStyle.DotShapeType.valueOf(template.getDotShapeType()));
            } catch (IllegalArgumentException e) {
                style.setDotShapeType(BarcodeStyle.DotShapeType.NORMAL);
            }
        }
        style.setEnableMultiColor(template.isEnableMultiColor());
        style.setMultiColorTopLeft(template.getMultiColorTopLeft());
        style.setMultiColorTopRight(template.getMultiColorTopRight());
        style.setMultiColorBottomLeft(template.getMultiColorBottomLeft());
        style.setMultiColorBottomRight(template.getMultiColorBottomRight());
        style.setEnableGradient(template.isEnableGradient());
        style.setGradientStartColor(template.getGradientStartColor());
        style.setGradientEndColor(template.getGradientEndColor());
        // A null direction keeps the style's default instead of overwriting it with null.
        if (template.getGradientDirection() != null) {
            style.setGradientDirection(template.getGradientDirection());
        }

        float centerX = template.getGradientCenterX();
        float centerY = template.getGradientCenterY();
        float radius = template.getGradientRadius();
        // 未启用渐变且中心为 (0,0) 时使用默认中心点
        if (centerX == 0f && centerY == 0f && !template.isEnableGradient()) {
            centerX = 0.5f;
            centerY = 0.5f;
        }
        // With gradient off, a stored (0,0) becomes (0.5,0.5); with gradient on, (0,0) is kept. A
        // radius of 0 is read as 1.0 either way, so 0.7 passes through but 0 never reaches the
        // style.
        style.setGradientCenterX(centerX);
        style.setGradientCenterY(centerY);
        style.setGradientRadius(radius == 0f ? 1.0f : radius);

        // 在后台线程记录使用
        executor.execute(() -> recordUsage(template));

        // The style is returned at once; the usage update queued just above runs later on the
        // executor, after any task already waiting there.
        return style;
    }

    // ==================== 异步接口 ====================

    public void deleteTemplateAsync(BarcodeStyleTemplate template, SimpleCallback callback) {
        // Each *Async method only queues work and returns immediately; results arrive through the
        // callback on the executor thread, in the order the calls were made.
        executor.execute(() -> deleteTemplate(template, callback));
    }

    public void loadTemplatesAsync(String category, TemplateListCallback callback) {
        executor.execute(() -> loadTemplates(category, callback));
    }

    public void findTemplatesAsync(String keyword, String category, TemplateListCallback callback) {
        // Category may be null, as in the class example; it is forwarded unchanged.
        executor.execute(() -> findTemplates(keyword, category, callback));
    }

    public void seedDefaultTemplatesAsync(SeedCallback callback) {
        executor.execute(() -> seedDefaultTemplates(callback));
    }

    public void saveTemplateAsync(BarcodeStyleTemplate template, BarcodeStyle style, TemplatePreviewCallback callback) {
        // Template comes first here but second in saveNewTemplate; the same template object is
        // filled in and handed back through onSaved.
        executor.execute(() -> saveNewTemplate(style, template, callback));
    }
}
