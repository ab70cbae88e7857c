// Stand-in for Barber (not served): only the members this app calls.
package io.sweers.barber;

import android.util.AttributeSet;

import java.lang.reflect.Method;

/**
 * Applies styled attributes through the class generated for the target, named
 * target class + "$$Barbershop", with a public no-argument constructor and a method
 * style(target, AttributeSet, int[], int). Without such a class nothing is done.
 */
public final class Barber {
    public static void style(Object target, AttributeSet set, int[] styleable, int defStyleAttr) {
        Class<?> shop;
        try {
            shop = Class.forName(target.getClass().getName() + "$$Barbershop", true, target.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            // Stops here, while Barber tries the superclass's generated class next and caches what
            // it finds.
            return;
        }
        try {
            for (Method method : shop.getMethods()) {
                if (method.getName().equals("style") && method.getParameterTypes().length == 4) {
                    method.invoke(shop.getDeclaredConstructor().newInstance(), target, set, styleable, defStyleAttr);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to style " + target.getClass().getName(), e);
        }
    }
}
