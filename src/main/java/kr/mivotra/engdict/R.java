package kr.mivotra.engdict;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_dictionary = 0x7f070072;
    }
}
