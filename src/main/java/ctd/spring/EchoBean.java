/*
 * Returns arguments unchanged, adds two ints, or prints a value or fixed text to standard output.
 */
package ctd.spring;

public class EchoBean implements EchoBeanInterface {
    @Override
    public Object echo(Object o) {
        return o;
    }

    @Override
    public int echoInt(int i) {
        return i;
    }

    @Override
    public int add(int x, int y) {
        // Overflow wraps silently, so MAX_VALUE plus 1 gives MIN_VALUE.
        return x+y;
    }

    @Override
    public void sendWithParam(Object p) {
        System.out.println(p);
    }

    @Override
    public void sendWithoutParam() {
        System.out.println("null param");
    }
}
