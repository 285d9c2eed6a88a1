package qrcode.reader;

/**
 * Staticized resources of application
 */
public final class R
{
    private R ()
    {

    }

    public static final class anim
    {
        private anim ()
        {

        }
    }

    /**
     * Property Animation XML declaration
     */
    public static final class animator
    {
        private animator ()
        {

        }
    }

    public static final class array
    {
        private array ()
        {

        }
    }

    public static final class attr
    {
        private attr ()
        {

        }
    }

    public static final class bool
    {
        private bool ()
        {

        }
    }

    public static final class color
    {
        private color ()
        {

        }
    }

    public static final class dimen
    {
        private dimen ()
        {

        }
    }

    public static final class drawable
    {
        private drawable ()
        {

        }
    }

    public static final class font
    {
        private font ()
        {

        }
    }

    public static final class id
    {
        private id ()
        {

        }
    }

    public static final class integer
    {
        private integer ()
        {

        }
    }

    public static final class interpolator
    {
        private interpolator ()
        {

        }
    }

    public static final class layout
    {
        private layout ()
        {

        }
    }

    public static final class menu
    {
        private menu ()
        {

        }
    }

    public static final class mipmap
    {
        private mipmap ()
        {

        }
    }

    public static final class navigation
    {
        private navigation ()
        {

        }
    }

    public static final class plurals
    {
        private plurals ()
        {

        }
    }

    public static final class raw
    {
        private raw ()
        {

        }
    }

    public static final class string
    {
        private string ()
        {

        }
    }

    public static final class style
    {
        private style ()
        {

        }
    }

    public static final class styleable {
        public static final int[] attrSet1 = new int[]{2130968846};
        public static final int[] attrSet2 = new int[]{2130969052, 2130969126, 2130969151, 2130969152, 2130969153, 2130969561,
                2130969562, 2130969791, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969960};
        public static final int[] attrSet3 = new int[]{2130968711, 2130968718};
        public static final int[] attrSet4 = new int[]{2130969122, 2130969565, 2130969566, 2130969567};
        public static final int[] attrSet5 = new int[]{2130968922, 2130968923, 2130968924, 2130968925, 2130969831, 2130969832};
        public static final int[] attrSet6 = new int[]{2130968829, 2130968830, 2130968831, 2130969829, 2130969831};
        public static final int[] attrSet7 = new int[]{2130969939, 2130969942, 2130969954};
        public static final int[] attrSet8 = new int[]{2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983,
                2130968984, 2130968985, 2130968986, 2130968987, 2130968988};
        public static final int[] attrSet9 = new int[]{2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039,
                2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047,
                2130969048};
        //Read by MaxHeightRecyclerView
        public static final int[] attrSet10 = new int[]{2130969320};
        public static final int[] attrSet11 = new int[]{2130969945};
        public static final int[] attrSet12 = new int[]{2130968990};
        public static final int[] attrSet13 = new int[]{2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089,
                2130969090, 2130969091, 2130969092, 2130969093};
        public static final int[] attrSet14 = new int[]{2130969923, 2130969924, 2130969925, 2130969926, 2130969927, 2130969928,
                2130969929, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934, 2130969936, 2130969937,
                2130969938, 2130969940, 2130969941, 2130969943, 2130969944, 2130969946, 2130969948, 2130969950,
                2130969951, 2130969952, 2130969953};
        public static final int[] attrSet15 = new int[]{2130969935, 2130969947, 2130969949};
        // the names the views read them under
        public static final int[] CustomTitleTextView = attrSet6;
        public static final int[] CustomSettingItem = attrSet4;
        public static final int[] SquareImageView = attrSet12;

        private styleable ()
        {

        }
    }

    public static final class xml
    {
        private xml ()
        {

        }
    }
}
