/*
 * Stand-in for the host platform's expression engine. Instead of the host's formula language it
 * parses plain expressions over field keys: numbers, 'text' or "text", true, false, null, field
 * paths (a.b), + - * / (numbers, or + joining text), comparisons = == != <> > >= < <=, and/or/not
 * (also && || !), and parentheses. Numbers are computed as BigDecimal.
 */
package kd.bos.entity.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class FormulaEvaluator {

    private interface Node {
        Object eval(Function<String, Object> vars);
    }

    private final String text;
    private final List<String> vars = new ArrayList<>();
    private final Node root;
    private int pos;

    private FormulaEvaluator(String text) {
        this.text = text;
        this.root = or();
        skip();
        if (pos < text.length()) {
            throw error();
        }
    }

    /** The parsed expression; throws IllegalArgumentException on a syntax error. */
    public static FormulaEvaluator parse(String expression) {
        return new FormulaEvaluator(expression == null ? "" : expression);
    }

    /** The field paths the expression reads, in order of first use. */
    public List<String> getVars() {
        return vars;
    }

    /** The value of the expression, the getter giving the value of each field path. */
    public Object evaluate(Function<String, Object> values) {
        return root.eval(values);
    }

    private Node or() {
        Node left = and();
        while (word("or") || symbol("||")) {
            Node l = left;
            Node r = and();
            left = v -> truth(l.eval(v)) || truth(r.eval(v));
        }
        return left;
    }

    private Node and() {
        Node left = not();
        while (word("and") || symbol("&&")) {
            Node l = left;
            Node r = not();
            left = v -> truth(l.eval(v)) && truth(r.eval(v));
        }
        return left;
    }

    private Node not() {
        if (word("not") || (!peek("!=") && symbol("!"))) {
            Node n = not();
            return v -> !truth(n.eval(v));
        }
        return comparison();
    }

    private Node comparison() {
        Node left = sum();
        for (String op : new String[] {"==", "!=", "<>", ">=", "<=", "=", ">", "<"}) {
            if (symbol(op)) {
                Node l = left;
                Node r = sum();
                return v -> compare(op, l.eval(v), r.eval(v));
            }
        }
        return left;
    }

    private Node sum() {
        Node left = product();
        while (true) {
            boolean plus = symbol("+");
            if (!plus && !symbol("-")) {
                return left;
            }
            Node l = left;
            Node r = product();
            left = v -> {
                Object a = l.eval(v);
                Object b = r.eval(v);
                if (plus && (a instanceof String || b instanceof String)) {
                    return Objects.toString(a, "") + Objects.toString(b, "");
                }
                return a == null || b == null ? null : plus ? number(a).add(number(b)) : number(a).subtract(number(b));
            };
        }
    }

    private Node product() {
        Node left = unary();
        while (true) {
            boolean times = symbol("*");
            if (!times && !symbol("/")) {
                return left;
            }
            Node l = left;
            Node r = unary();
            left = v -> {
                Object a = l.eval(v);
                Object b = r.eval(v);
                if (a == null || b == null) {
                    return null;
                }
                return times ? number(a).multiply(number(b))
                    : number(a).divide(number(b), 10, RoundingMode.HALF_UP).stripTrailingZeros();
            };
        }
    }

    private Node unary() {
        if (symbol("-")) {
            Node n = unary();
            return v -> {
                Object a = n.eval(v);
                return a == null ? null : number(a).negate();
            };
        }
        return primary();
    }

    private Node primary() {
        skip();
        if (symbol("(")) {
            Node n = or();
            if (!symbol(")")) {
                throw error();
            }
            return n;
        }
        if (pos >= text.length()) {
            throw error();
        }
        char c = text.charAt(pos);
        int start = pos;
        if (c == '\'' || c == '"') {
            int end = text.indexOf(c, pos + 1);
            if (end < 0) {
                throw error();
            }
            pos = end + 1;
            String s = text.substring(start + 1, end);
            return v -> s;
        }
        if (Character.isDigit(c)) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            BigDecimal n = new BigDecimal(text.substring(start, pos));
            return v -> n;
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
                pos++;
            }
            String name = text.substring(start, pos);
            switch (name.toLowerCase()) {
                case "true":
                    return v -> Boolean.TRUE;
                case "false":
                    return v -> Boolean.FALSE;
                case "null":
                    return v -> null;
                default:
                    if (!vars.contains(name)) {
                        vars.add(name);
                    }
                    return v -> v.apply(name);
            }
        }
        throw error();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(String s) {
        skip();
        return text.startsWith(s, pos);
    }

    private boolean symbol(String s) {
        if (peek(s)) {
            pos += s.length();
            return true;
        }
        return false;
    }

    private boolean word(String w) {
        skip();
        int end = pos + w.length();
        if (text.regionMatches(true, pos, w, 0, w.length())
                && (end >= text.length() || !(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))) {
            pos = end;
            return true;
        }
        return false;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("表达式有误：" + text + "（位置 " + pos + "）");
    }

    private static boolean truth(Object v) {
        return Boolean.TRUE.equals(v);
    }

    private static BigDecimal number(Object v) {
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean compare(String op, Object a, Object b) {
        boolean equalOp = "=".equals(op) || "==".equals(op);
        boolean notEqualOp = "!=".equals(op) || "<>".equals(op);
        if (a == null || b == null) {
            return equalOp ? a == b : notEqualOp && a != b;
        }
        int c;
        if (a instanceof Number || b instanceof Number) {
            c = number(a).compareTo(number(b));
        } else if (a instanceof Comparable && a.getClass().isInstance(b)) {
            c = ((Comparable) a).compareTo(b);
        } else {
            c = a.toString().compareTo(b.toString());
        }
        switch (op) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                return equalOp == (c == 0);
        }
    }
}
