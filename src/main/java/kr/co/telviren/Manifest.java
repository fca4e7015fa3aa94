package kr.co.telviren;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name used to receive C2DM messages for this package.
         */
        public static final String C2D_MESSAGE="kr.co.telviren.permission.C2D_MESSAGE";
    }
}
