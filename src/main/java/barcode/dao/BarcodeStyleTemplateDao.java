/*
 * Declares blocking row writes and list reads for style templates. insert returns a long, and
 * incrementUsage takes a row id and an update time.
 */
package barcode.dao;

import androidx.room.Dao;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;

import java.util.List;

/**
 * Data access for table barcode_style_templates. BarcodeStyleTemplateDao2 implements it, and
 * AppDatabase hands that implementation out. Every call blocks until the database work is done.
 */
@Dao
public interface BarcodeStyleTemplateDao {
    long insert(BarcodeStyleTemplate template);

    void delete(BarcodeStyleTemplate template);

    void update(BarcodeStyleTemplate template);

    void incrementUsage(long id, long updateTime);

    List<BarcodeStyleTemplate> getByTemplateType(String templateType);

    List<BarcodeStyleTemplate> getByTypeAndCategory(String templateType, String category);

    List<BarcodeStyleTemplate> getDefaults();
}
