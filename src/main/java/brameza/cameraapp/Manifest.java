package brameza.cameraapp;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name under the brameza.cameraapp package prefix.
         */
        public static final String C2D_MESSAGE="brameza.cameraapp.permission.C2D_MESSAGE";
    }
}
