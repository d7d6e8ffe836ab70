/*
 * Stores numbering templates for generated codes, with user templates and a recent-use history
 * kept as JSON lists in one private SharedPreferences file. A Template turns an index into prefix,
 * the zero-padded value start + index * step, and suffix; generate, preview and formatAt all use
 * that formula. Each store method reads the whole list, changes it in memory and writes it back,
 * with no cached state. Presets and suffix choices are rebuilt per call, so date-based entries use
 * the current date.
 */
package app.barcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TemplateStore {
    private SharedPreferences prefs;

    private Gson gson;

    public static class Template {
        public String id = "";

        public String source = "";

        public String prefix = "";

        public String suffix = "";

        public String icon = "";

        public String description = "";

        /**
         * Defaults apply when the no-argument constructor is used: numbering from 1 in steps of 1,
         * padded to five digits.
         */
        public int start = 1;

        public int step = 1;

        public int digits = 5;

        public int limit = 10;

        /**
         * Both timestamps start at construction time; saveCustomTemplate resets created and
         * addToHistory resets lastUsed.
         */
        public long created = System.currentTimeMillis();

        public long lastUsed = System.currentTimeMillis();

        public Template(String id, String source, String prefix, int start, int step, int digits, String suffix, int limit) {
            this.id = id;
            this.source = source;
            this.prefix = prefix;
            this.start = start;
            this.step = step;
            this.digits = digits;
            this.suffix = suffix;
            this.limit = limit;
        }

        /**
         * Shows one X per digit position, for example prefix SN- with six digits gives SN-XXXXXX;
         * a null or empty prefix or suffix adds nothing.
         */
        public String placeholderPattern() {
            StringBuilder pattern = new StringBuilder();

            if (prefix != null && !prefix.isEmpty()) {
                pattern.append(prefix);
            }

            pattern.append(Strings.repeat("X", digits));

            if (suffix != null && !suffix.isEmpty()) {
                pattern.append(suffix);
            }

            return pattern.toString();
        }

        /**
         * Copies every field, including both timestamps, so the copy keeps the original's creation
         * and last-use times rather than its own construction time.
         */
        public Template copy() {
            Template t = new Template();

            t.id = this.id;
            t.source = this.source;
            t.prefix = this.prefix;
            t.start = this.start;
            t.step = this.step;
            t.digits = this.digits;
            t.suffix = this.suffix;
            t.limit = this.limit;
            t.icon = this.icon;
            t.description = this.description;

            t.created = this.created;
            t.lastUsed = this.lastUsed;
            return t;
        }

        public List<String> generate(int count) {
            List<String> list = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                list.add(formatAt(i));
            }

            return list;
        }

        public List<String> preview(int maxPreview) {
            List<String> list = new ArrayList<>();

            // With start 1, step 1, five digits and prefix PROD-, maxPreview 10 gives PROD-00001,
            // PROD-00002, PROD-00003, ..., PROD-00010.
            int show = Math.min(maxPreview, 3);

            for (int i = 0; i < show; i++) {
                list.add(formatAt(i));
            }

            // Longer runs show an ellipsis followed by the last code
            if (maxPreview > 3) {
                list.add("...");
                list.add(formatAt(maxPreview - 1));
            }

            return list;
        }

        public String formatAt(int index) {
            // Computed in int; validate rejects runs whose last value exceeds 999999999, which
            // keeps this sum in range for runs it accepts.
            int value = start + index * step;

            // Zero-pads to at least digits characters but never truncates: the member-card preset
            // starts at 10001 with five digits and gives VIP-10001, while start 7 with four digits
            // gives 0007.
            String num = String.format(Locale.getDefault(), "%0" + digits + "d", value);

            String pre = (prefix == null) ? "" : prefix;
            String suf = (suffix == null) ? "" : suffix;

            return pre + num + suf;
        }

        /**
         * copy relies on this constructor; Gson can also use it when reading stored JSON, so keys
         * absent from the JSON keep the field initialisers.
         */
        public Template() {
        }
    }

    /**
     * Carries the outcome of validate; message is null when valid is true and holds the reason
     * text otherwise.
     */
    public static class ValidationResult {
        public boolean valid;

        public String message;

        public ValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }

    public TemplateStore(Context context) {
        prefs = context.getSharedPreferences("auto_number_templates", Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public List<Template> getPresetTemplates() {
        List<Template> presets = new ArrayList<>();

        Template t1 = new Template("产品编号", "preset", "PROD-", 1, 1, 5, "", 50);
        t1.icon = "📦";
        t1.description = "标准产品编号";
        presets.add(t1);

        // Formatted at call time, so the order prefix is ORD- plus eight date digits plus a dash
        // and changes from day to day.
        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        Template t2 = new Template("订单编号", "preset", "ORD-" + todayDate + "-", 1, 1, 3, "", 100);
        t2.icon = "📄";
        t2.description = "含日期的订单编号";
        presets.add(t2);

        Template t3 = new Template("票据编号", "preset", "TK-A-", 1, 1, 4, "", 100);
        t3.icon = "🎫";
        t3.description = "标准票据编号";
        presets.add(t3);

        Template t4 = new Template("序列编号", "preset", "SN-", 1, 1, 6, "", 100);
        t4.icon = "🔖";
        t4.description = "通用序列编号";
        presets.add(t4);

        Template t5 = new Template("包裹编号", "preset", "PKG-", 1, 1, 4, "-2024", 50);
        t5.icon = "📦";
        t5.description = "物流包裹编号";
        presets.add(t5);

        Template t6 = new Template("资产编号", "preset", "ASSET-", 1000, 1, 4, "", 50);
        t6.icon = "🏷️";
        t6.description = "固定资产编号";
        presets.add(t6);

        Template t7 = new Template("库存编号", "preset", "STK-", 1, 1, 5, "", 100);
        t7.icon = "📋";
        t7.description = "仓库库存编号";
        presets.add(t7);

        Template t8 = new Template("会员卡号", "preset", "VIP-", 10001, 1, 5, "", 50);
        t8.icon = "🎟️";
        t8.description = "会员卡编号";
        presets.add(t8);

        return presets;
    }

    public List<String> getPrefixes() {
        List<String> list = new ArrayList<>();

        list.add("PROD-");
        list.add("ORD-");
        list.add("TK-");
        list.add("SN-");
        list.add("PKG-");
        list.add("ASSET-");
        list.add("STK-");
        list.add("VIP-");
        list.add("NO-");
        list.add("ID-");

        return list;
    }

    public List<String> getSuffixes() {
        List<String> list = new ArrayList<>();

        list.add("");
        list.add("-2024");
        list.add("-CN");
        list.add("-A");
        list.add("-V1");

        String todayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        list.add("-" + todayDate);

        return list;
    }

    public List<Template> getCustomTemplates() {
        String json = prefs.getString("custom_templates", "[]");

        // The parameterised type makes Gson build Template objects for the list elements instead
        // of generic maps.
        Type listType = TypeToken.getParameterized(List.class, Template.class).getType();

        // A missing key falls back to "[]", which yields an empty list, and each call returns a
        // new list parsed from storage.
        return (List<Template>) gson.fromJson(json, listType);
    }

    public void saveCustomTemplate(Template t) {
        List<Template> list = getCustomTemplates();

        int i = 0;

        // Only the first entry with the same id is replaced; the incoming template then goes to
        // the front of the list.
        while (i < list.size()) {
            if (list.get(i).id.equals(t.id)) {
                list.remove(i);
                break;
            }
            i++;
        }

        // The passed template is changed in place: it is marked custom and gets a new creation
        // time.
        t.source = "custom";
        t.created = System.currentTimeMillis();
        list.add(0, t);

        String json = gson.toJson(list);
        prefs.edit().putString("custom_templates", json).apply();
    }

    public void removeCustomTemplate(String id) {
        List<Template> list = getCustomTemplates();


        // Unlike saveCustomTemplate, this removes every entry with the given id; an unknown id
        // leaves the list unchanged but it is still written back.
        list.removeIf(t -> t.id.equals(id));


        String json = gson.toJson(list);
        prefs.edit().putString("custom_templates", json).apply();
    }

    public List<Template> getHistory() {
        String json = prefs.getString("history", "[]");

        Type listType = TypeToken.getParameterized(List.class, Template.class).getType();
        List<Template> list = (List<Template>) gson.fromJson(json, listType);

        list.sort((a, b) -> Long.compare(b.lastUsed, a.lastUsed));

        return list;
    }

    public void addToHistory(Template t) {
        List<Template> list = getHistory();

        boolean found = false;
        int i = 0;

        while (i < list.size()) {
            Template existing = list.get(i);
            // Matching uses the numbering fields only, so a template with a different id, limit or
            // description still counts as the same entry; the stored entry is kept and the passed
            // one is dropped.
            if (sameTemplate(existing, t)) {
                existing.lastUsed = System.currentTimeMillis();
                list.remove(i);
                list.add(0, existing);
                found = true;
                break;
            }
            i++;
        }

        if (!found) {
            t.source = "history";
            t.lastUsed = System.currentTimeMillis();
            list.add(0, t);
        }

        // Caps history at ten: with ten stored and a new one added at the front, the eleventh,
        // oldest, entry is removed.
        while (list.size() > 10) {
            list.remove(list.size() - 1);
        }

        saveHistory(list);
    }

    public void clearHistory() {
        prefs.edit().putString("history", "[]").apply();
    }

    private void saveHistory(List<Template> list) {
        String json = gson.toJson(list);
        prefs.edit().putString("history", json).apply();
    }

    /**
     * A null prefix or suffix compares equal to an empty one, so prefix null and prefix "" match.
     */
    private boolean sameTemplate(Template a, Template b) {
        if (a == null || b == null) {
            return false;
        }

        String a1 = (a.prefix == null) ? "" : a.prefix;
        String b1 = (b.prefix == null) ? "" : b.prefix;

        String a2 = (a.suffix == null) ? "" : a.suffix;
        String b2 = (b.suffix == null) ? "" : b.suffix;

        return (a1).equals(b1) &&
                a.start == b.start &&
                a.step == b.step &&
                a.digits == b.digits &&
                (a2).equals(b2);
    }

    public ValidationResult validate(Template t, int count) {
        // Checks run in order and the first failure is returned; prefix and suffix must be
        // non-null here since length is called on them directly.
        if (t.prefix.length() > 20) {
            return new ValidationResult(false, "前缀长度不能超过20个字符");
        }

        if (t.suffix.length() > 20) {
            return new ValidationResult(false, "后缀长度不能超过20个字符");
        }

        if (t.start < 0) {
            return new ValidationResult(false, "起始数字不能为负数");
        }

        if (t.step <= 0) {
            return new ValidationResult(false, "步长必须大于0");
        }

        if (t.digits < 1 || t.digits > 10) {
            return new ValidationResult(false, "位数范围：1-10");
        }

        if (count <= 0) {
            return new ValidationResult(false, "生成数量必须大于0");
        }

        if (count > 2000) {
            return new ValidationResult(false, "生成数量最多2000条");
        }

        // Only the first code is measured; later codes can be longer when the value gains digits
        // beyond the padding.
        String firstCode = t.formatAt(0);
        if (firstCode.length() > 100) {
            return new ValidationResult(false, "单个编号长度不能超过100个字符");
        }

        try {
            // The 1L promotes the product to long, so it cannot overflow int: start 999999000,
            // step 1 and count 2000 give 1000000999, which is rejected.
            long lastValue = t.start + (count - 1L) * t.step;

            if (lastValue > 999999999L) {
                return new ValidationResult(false, "编号数值过大，请调整起始数字或步长");
            }

        } catch (Exception e) {
            return new ValidationResult(false, "数值计算溢出");
        }

        return new ValidationResult(true, null);
    }
}
