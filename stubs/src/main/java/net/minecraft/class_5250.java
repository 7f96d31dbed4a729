// Stand-in for Minecraft 1.21.1 (intermediary names): MutableText, a literal with appended
// siblings. Formatting is accepted and dropped, as the console shows plain text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal) {
        this.literal = literal;
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    /** formatted */
    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(literal);
        for (class_2561 sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }
}
