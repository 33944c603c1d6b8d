/*
 * Collects a font family name and optional width, weight, italic and best-effort values, then
 * joins them into a query string. Each optional value is a boxed null until its setter runs, and
 * build appends only the values that were set, after name and in a fixed order. Each setter
 * returns the builder, so calls can be chained.
 */
package in.garritra.ImageEditor.utils;

/**
 * Builds the query string of a downloadable-font request, e.g.
 * "name=Lobster&width=100.0&weight=400&italic=0&besteffort=true".
 */
public class FontQueryBuilder {
    private String familyName;
    private Float width = null;
    private Integer weight = null;
    private Integer italic = null;
    private Boolean besteffort = null;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public FontQueryBuilder setWidth(float width) {
        this.width = width;
        return this;
    }

    public FontQueryBuilder setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public FontQueryBuilder setItalic(int italic) {
        this.italic = italic;
        return this;
    }

    public FontQueryBuilder setBestEffort(boolean besteffort) {
        this.besteffort = besteffort;
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        // familyName goes in unchanged; a null name appears as the text null.
        builder.append("name=").append(familyName);
        if (width != null) {
            // A Float appends with a decimal point, so setWidth(100) gives width=100.0.
            builder.append("&width=").append(width);
        }
        if (weight != null) {
            builder.append("&weight=").append(weight);
        }
        if (italic != null) {
            builder.append("&italic=").append(italic);
        }
        if (besteffort != null) {
            // A Boolean appends as true or false.
            builder.append("&besteffort=").append(besteffort);
        }
        return builder.toString();
    }
}
