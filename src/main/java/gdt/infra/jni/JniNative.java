package gdt.infra.jni;

public class JniNative {

    /**
     * Loads the JNI library of this short name (libNAME.so on Linux) from java.library.path.
     */
    public static void load(String name) {
        // Throws UnsatisfiedLinkError when no library of this name is on the path.
        System.loadLibrary(name);
    }
}
