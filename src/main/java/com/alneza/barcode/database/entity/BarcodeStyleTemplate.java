/*
 * Carries one saved barcode style: size and colours, caption text, embedded text, logo drawing
 * options, dot shape, four-corner colouring, gradient settings, and bookkeeping for timestamps,
 * use count and two flags. An instance is made with new, filled through setters and given to Room;
 * getters hand the values back to whatever renders or lists the style. Several members come in
 * pairs under two names, and each pair reads or writes one shared field, so a value written under
 * either name is seen under both.
 */
package com.alneza.barcode.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room row for table barcode_style_templates, one saved style each, one field per column in the
 * column order of barcode.dao.BarcodeStyleTemplateDao2. Columns take their names from the fields,
 * except type (templateType), previewPath (previewImagePath), createdAt (createTime), updatedAt
 * (updateTime), useCount (usageCount), locked (isDefault) and hidden (isFavorite); the DAO's
 * readers set those through the setters named after the column.
 */
@Entity(tableName = "barcode_style_templates")
public class BarcodeStyleTemplate {

    /**
     * Room generates the id on insert while it is 0, the value every new instance holds.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String name;
    private String description;

    /**
     * Defaults to "custom", so a template saved without a category is stored with that value
     * rather than null.
     */
    private String category = "custom";
    /**
     * Written by both setType and setTemplateType; null until either is called.
     */
    private String type;
    /**
     * Written by both setPreviewPath and setPreviewImagePath and read back by getFontPath as well
     * as getPreviewPath; null until set.
     */
    private String previewPath;

    /**
     * Numeric and boolean style fields have no initializer. A template made with new stores 0 or
     * false for each unless the caller sets them before saving.
     */
    private int width;
    private int height;
    /**
     * If read as Android ARGB colour ints, the default 0 of this and of the other int colour
     * fields below is fully transparent.
     */
    private int foregroundColor;
    private int backgroundColor;
    private boolean showText;
    private int textSize;
    private int textColor;
    /**
     * Text position, custom text and the other String style fields, unlike category, start null on
     * a new template, so readers get null when nothing was set.
     */
    private String textPosition;
    private String customText;
    private int margin;
    private boolean showEmbedContent;
    private String embedContentPosition;
    private String embedContentText;
    private int embedContentSize;
    private int embedContentColor;
    private String logoPath;
    private String builtinLogoName;
    private String lastUsedLogoPath;
    /**
     * Logo size, corner radius, padding, border width and shadow values are floats that start at
     * 0.0f; the class keeps no unit or range for them.
     */
    private float logoCornerRadius;
    private boolean logoHasWhiteBackground;
    private float logoBackgroundPadding;
    private float logoSize;
    /**
     * Starts at 0 and no range is enforced here, so any int a caller passes is stored.
     */
    private int logoOpacity;
    private boolean logoHasBorder;
    private int logoBorderColor;
    private float logoBorderWidth;
    private boolean logoHasShadow;
    private int logoShadowColor;
    private float logoShadowRadius;
    private float logoShadowDx;
    private float logoShadowDy;
    private int logoBackgroundColor;
    /**
     * Null until a shape name is set.
     */
    private String dotShapeType;
    /**
     * enableMultiColor and enableGradient are separate flags with separate colour sets; nothing in
     * this class stops both from being true at once.
     */
    private boolean enableMultiColor;
    private int multiColorTopLeft;
    private int multiColorTopRight;
    private int multiColorBottomLeft;
    private int multiColorBottomRight;
    private boolean enableGradient;
    private int gradientStartColor;
    private int gradientEndColor;
    private String gradientDirection;
    /**
     * Gradient centre and radius start at 0.0f like the other float fields and are stored exactly
     * as given.
     */
    private float gradientCenterX;
    private float gradientCenterY;
    private float gradientRadius;

    /**
     * Both timestamps are set to the wall-clock time in milliseconds when the object is
     * constructed; calling either setter replaces that value.
     */
    private long createdAt = System.currentTimeMillis();
    private long updatedAt = System.currentTimeMillis();

    /**
     * Starts at 0; the class never increments it itself.
     */
    private int useCount = 0;
    /**
     * locked and hidden start false, and each has two setters, setLocked or setDefault and
     * setHidden or setFavorite, that write the same field.
     */
    private boolean locked = false;
    private boolean hidden = false;

    /**
     * Room's insert returns the new id without writing it into this object, so getId stays 0 here
     * until the caller passes that id to setId.
     */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** StyleTemplateAdapter shows the name under this name. */
    public String getFontFamily() { return name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * Same field as setType; when both are called the later call decides the value.
     */
    public void setTemplateType(String type) { this.type = type; }

    public String getPreviewPath() { return previewPath; }
    public void setPreviewPath(String previewPath) { this.previewPath = previewPath; }
    /**
     * Same field as setPreviewPath; the later of the two calls wins.
     */
    public void setPreviewImagePath(String previewPath) { this.previewPath = previewPath; }
    /** StyleTemplateAdapter reads the preview image path under this name. */
    public String getFontPath() { return previewPath; }

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public int getForegroundColor() { return foregroundColor; }
    public void setForegroundColor(int foregroundColor) { this.foregroundColor = foregroundColor; }

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    public boolean isShowText() { return showText; }
    public void setShowText(boolean showText) { this.showText = showText; }

    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }

    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }

    public String getTextPosition() { return textPosition; }
    public void setTextPosition(String textPosition) { this.textPosition = textPosition; }

    public String getCustomText() { return customText; }
    public void setCustomText(String customText) { this.customText = customText; }

    public int getMargin() { return margin; }
    /**
     * Changing the margin also changes getPaddingLeft, which returns this same field.
     */
    public void setMargin(int margin) { this.margin = margin; }
    /** StyleTemplateAdapter trims the preview by the margin under this name. */
    public int getPaddingLeft() { return margin; }

    public boolean isShowEmbedContent() { return showEmbedContent; }
    public void setShowEmbedContent(boolean showEmbedContent) { this.showEmbedContent = showEmbedContent; }

    public String getEmbedContentPosition() { return embedContentPosition; }
    public void setEmbedContentPosition(String embedContentPosition) { this.embedContentPosition = embedContentPosition; }

    public String getEmbedContentText() { return embedContentText; }
    public void setEmbedContentText(String embedContentText) { this.embedContentText = embedContentText; }

    public int getEmbedContentSize() { return embedContentSize; }
    public void setEmbedContentSize(int embedContentSize) { this.embedContentSize = embedContentSize; }

    public int getEmbedContentColor() { return embedContentColor; }
    public void setEmbedContentColor(int embedContentColor) { this.embedContentColor = embedContentColor; }

    public String getLogoPath() { return logoPath; }
    public void setLogoPath(String logoPath) { this.logoPath = logoPath; }

    public String getBuiltinLogoName() { return builtinLogoName; }
    public void setBuiltinLogoName(String builtinLogoName) { this.builtinLogoName = builtinLogoName; }

    public String getLastUsedLogoPath() { return lastUsedLogoPath; }
    public void setLastUsedLogoPath(String lastUsedLogoPath) { this.lastUsedLogoPath = lastUsedLogoPath; }

    public float getLogoCornerRadius() { return logoCornerRadius; }
    public void setLogoCornerRadius(float logoCornerRadius) { this.logoCornerRadius = logoCornerRadius; }

    public boolean isLogoHasWhiteBackground() { return logoHasWhiteBackground; }
    public void setLogoHasWhiteBackground(boolean logoHasWhiteBackground) { this.logoHasWhiteBackground = logoHasWhiteBackground; }

    public float getLogoBackgroundPadding() { return logoBackgroundPadding; }
    public void setLogoBackgroundPadding(float logoBackgroundPadding) { this.logoBackgroundPadding = logoBackgroundPadding; }

    public float getLogoSize() { return logoSize; }
    public void setLogoSize(float logoSize) { this.logoSize = logoSize; }

    public int getLogoOpacity() { return logoOpacity; }
    public void setLogoOpacity(int logoOpacity) { this.logoOpacity = logoOpacity; }

    public boolean isLogoHasBorder() { return logoHasBorder; }
    public void setLogoHasBorder(boolean logoHasBorder) { this.logoHasBorder = logoHasBorder; }

    public int getLogoBorderColor() { return logoBorderColor; }
    public void setLogoBorderColor(int logoBorderColor) { this.logoBorderColor = logoBorderColor; }

    public float getLogoBorderWidth() { return logoBorderWidth; }
    public void setLogoBorderWidth(float logoBorderWidth) { this.logoBorderWidth = logoBorderWidth; }

    public boolean isLogoHasShadow() { return logoHasShadow; }
    public void setLogoHasShadow(boolean logoHasShadow) { this.logoHasShadow = logoHasShadow; }

    public int getLogoShadowColor() { return logoShadowColor; }
    public void setLogoShadowColor(int logoShadowColor) { this.logoShadowColor = logoShadowColor; }

    public float getLogoShadowRadius() { return logoShadowRadius; }
    public void setLogoShadowRadius(float logoShadowRadius) { this.logoShadowRadius = logoShadowRadius; }

    public float getLogoShadowDx() { return logoShadowDx; }
    public void setLogoShadowDx(float logoShadowDx) { this.logoShadowDx = logoShadowDx; }

    public float getLogoShadowDy() { return logoShadowDy; }
    public void setLogoShadowDy(float logoShadowDy) { this.logoShadowDy = logoShadowDy; }

    public int getLogoBackgroundColor() { return logoBackgroundColor; }
    public void setLogoBackgroundColor(int logoBackgroundColor) { this.logoBackgroundColor = logoBackgroundColor; }

    public String getDotShapeType() { return dotShapeType; }
    public void setDotShapeType(String dotShapeType) { this.dotShapeType = dotShapeType; }

    public boolean isEnableMultiColor() { return enableMultiColor; }
    public void setEnableMultiColor(boolean enableMultiColor) { this.enableMultiColor = enableMultiColor; }

    public int getMultiColorTopLeft() { return multiColorTopLeft; }
    public void setMultiColorTopLeft(int multiColorTopLeft) { this.multiColorTopLeft = multiColorTopLeft; }

    public int getMultiColorTopRight() { return multiColorTopRight; }
    public void setMultiColorTopRight(int multiColorTopRight) { this.multiColorTopRight = multiColorTopRight; }

    public int getMultiColorBottomLeft() { return multiColorBottomLeft; }
    public void setMultiColorBottomLeft(int multiColorBottomLeft) { this.multiColorBottomLeft = multiColorBottomLeft; }

    public int getMultiColorBottomRight() { return multiColorBottomRight; }
    public void setMultiColorBottomRight(int multiColorBottomRight) { this.multiColorBottomRight = multiColorBottomRight; }

    public boolean isEnableGradient() { return enableGradient; }
    public void setEnableGradient(boolean enableGradient) { this.enableGradient = enableGradient; }

    public int getGradientStartColor() { return gradientStartColor; }
    public void setGradientStartColor(int gradientStartColor) { this.gradientStartColor = gradientStartColor; }

    public int getGradientEndColor() { return gradientEndColor; }
    public void setGradientEndColor(int gradientEndColor) { this.gradientEndColor = gradientEndColor; }

    public String getGradientDirection() { return gradientDirection; }
    public void setGradientDirection(String gradientDirection) { this.gradientDirection = gradientDirection; }

    public float getGradientCenterX() { return gradientCenterX; }
    public void setGradientCenterX(float gradientCenterX) { this.gradientCenterX = gradientCenterX; }

    public float getGradientCenterY() { return gradientCenterY; }
    public void setGradientCenterY(float gradientCenterY) { this.gradientCenterY = gradientCenterY; }

    public float getGradientRadius() { return gradientRadius; }
    public void setGradientRadius(float gradientRadius) { this.gradientRadius = gradientRadius; }

    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
    /**
     * Alias of setCreatedAt; both write createdAt.
     */
    public void setCreateTime(long createdAt) { this.createdAt = createdAt; }

    public long getUpdatedAt() { return updatedAt; }
    /**
     * Nothing in the class refreshes updatedAt when other setters run, so a change is dated only
     * if the caller sets it here or through setUpdateTime.
     */
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }
    public void setUpdateTime(long updatedAt) { this.updatedAt = updatedAt; }

    public int getUseCount() { return useCount; }
    /**
     * Accepts any int, negatives included; a caller recording one more use reads getUseCount, adds
     * one and writes the sum back.
     */
    public void setUseCount(int useCount) { this.useCount = useCount; }
    /**
     * Alias of setUseCount; both write useCount.
     */
    public void setUsageCount(int useCount) { this.useCount = useCount; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    /**
     * Writes locked, so isLocked returns the value given here.
     */
    public void setDefault(boolean locked) { this.locked = locked; }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    /**
     * Writes hidden, not a separate favourite flag, so isHidden returns whatever was passed here,
     * and setHidden and this setter overwrite each other.
     */
    public void setFavorite(boolean hidden) { this.hidden = hidden; }
}
