/*
 * Stand-in for the host platform's filter expression reader. Instead of the host's expression
 * parser it only walks the expression's tokens: quoted strings, numbers, operators and the
 * words AND, OR, NOT, IN, LIKE, IS, NULL, BETWEEN stay as they are, and every other word is a
 * field path (a.b.c) of the form whose parts are turned from keys into captions or back.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class FilterExpressionReader {

    private static final Set<String> WORDS = new HashSet<>(
        Arrays.asList("AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN"));

    /**
     * The expression with its field paths as captions (toCaption) or as keys; throws on an unknown
     * field, an unclosed quote or unbalanced parentheses.
     */
    public static String translate(MainEntityType form, String expr, boolean toCaption) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        int i = 0;
        while (i < expr.length()) {
            char c = expr.charAt(i);
            int j = i + 1;
            if (c == '\'' || c == '"') {
                while (j < expr.length() && expr.charAt(j) != c) {
                    j++;
                }
                if (j == expr.length()) {
                    throw new IllegalArgumentException("表达式引号未闭合：" + expr);
                }
                j++;
                out.append(expr, i, j);
            } else if (Character.isLetter(c) || c == '_') {
                while (j < expr.length() && (Character.isLetterOrDigit(expr.charAt(j)) || expr.charAt(j) == '_' || expr.charAt(j) == '.')) {
                    j++;
                }
                String word = expr.substring(i, j);
                out.append(WORDS.contains(word.toUpperCase()) ? word : path(form, word, toCaption));
            } else {
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if (depth < 0) {
                    throw new IllegalArgumentException("表达式括号不匹配：" + expr);
                }
                out.append(c);
            }
            i = j;
        }
        if (depth != 0) {
            throw new IllegalArgumentException("表达式括号不匹配：" + expr);
        }
        return out.toString();
    }

    private static String path(MainEntityType form, String path, boolean toCaption) {
        List<String> parts = new ArrayList<>();
        Collection<? extends DynamicObjectType> scope = form.getAllEntities().values();
        for (String part : path.split("\\.")) {
            IDataEntityProperty found = null;
            for (DynamicObjectType type : scope) {
                for (IDataEntityProperty p : type.getProperties()) {
                    if (found == null && part.equals(toCaption ? p.getName() : caption(p))) {
                        found = p;
                    }
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("表单" + form.getName() + "没有字段：" + path);
            }
            parts.add(toCaption ? caption(found) : found.getName());
            DynamicObjectType next = found instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) found).getItemType()
                : found instanceof DynamicComplexProperty ? ((DynamicComplexProperty) found).getComplexType() : null;
            scope = next == null ? Collections.<EntityType>emptyList() : Collections.singletonList(next);
        }
        return String.join(".", parts);
    }

    private static String caption(IDataEntityProperty p) {
        String caption = p.getDisplayName() == null ? null : p.getDisplayName().getLocaleValue();
        return caption == null ? p.getName() : caption;
    }
}
