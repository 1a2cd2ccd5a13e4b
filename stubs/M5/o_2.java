// Stand-in for the Flutter engine's method-channel result: a success value or an error.
package M5;

public interface o_2 {

    void a(Object value);

    void c(String code, String message, Object details);
}
