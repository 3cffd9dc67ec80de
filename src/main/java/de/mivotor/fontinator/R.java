package de.mivotor.fontinator;

public final class R
{
    public static final class attr
    {
        public static final int font = 2130772441;
        public static final int html = 2130772444;
        public static final int letterSpace = 2130772442;
        public static final int textTransform = 2130772443;
    }

    public static final class drawable
    {
        public static final int ic_launcher = 2130837656;
    }

    public static final class id
    {
        public static final int lowercase = 2131756254;
        public static final int none = 2131755028;
        public static final int uppercase = 2131756255;
    }

    public static final class styleable
    {
        public static final int[] Typefaceable = new int[] { 2130772441, 2130772442, 2130772443, 2130772444 };
        public static final int Typefaceable_font = 0;
        public static final int Typefaceable_html = 3;
        public static final int Typefaceable_letterSpace = 1;
        public static final int Typefaceable_textTransform = 2;
    }
}
