/*
 * Builds a SQL WHERE condition string from MongoDB-style nested maps, where field keys hold plain
 * values or operator maps such as $gt, $in, $and, $or and $not. Conditions are collected in a tree
 * of SqlObject nodes. A stack tracks the node that add and append write into: push descends into a
 * new child under a key, and pop returns to the parent. toString renders the root recursively and
 * applies the builder's field-name map, optional type conversion and table prefix; it can do this
 * because SqlObject is an inner class that reads those builder fields.
 */
package com.obvetix.cbt.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import groovy.lang.ObjectRange;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * where builder 
 */
public class WhereBuilder {
    /**
     * start a where builder
     */
    public  static WhereBuilder start() {
        return new WhereBuilder();
    }

    public static WhereBuilder start(String key,Object val){
       return new WhereBuilder().add(key,val);
    }

    /**
     * Each entry goes through add into the root node, so nested maps and lists are normalized by
     * SqlObject.put. A null map throws NullPointerException.
     */
    public static WhereBuilder start(Map documentAsMap){
        WhereBuilder builder=new WhereBuilder();
        Iterator<Map.Entry> iterator=documentAsMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry entry=iterator.next();
            builder.add(entry.getKey().toString(),entry.getValue());
        }
        return builder;
    }
    /**
     * add key value to current node
     * @param {String} key
     * @param {String} val
     */
    public WhereBuilder append (String key,Object val) {
        // Writes into whichever node is on top of the stack, which is the root until push is
        // called.
        this._cur().put(key, val);
        return this;
    }
    /**
     * add key value to current node
     * @param {String} key
     * @param {String} val
     */
    public WhereBuilder add (String key,Object val) {
        return this.append(key, val);
    }

    /**
     * add a child node under key and make it the current node
     * @param {String} key the field's name
     */
    public WhereBuilder push (String key) {
        // Example: push("age").add("$gte", 18).add("$lt", 65).pop() renders as ((age >= 18 AND age
        // < 65)). The inner node yields (age >= 18 AND age < 65), and the root wraps it again.
        SqlObject child = new SqlObject();
        this._cur().put(key, child);
        this._stack.addLast(child);
        return this;
    }

    /**
     * pop node stack
     * @throws {IllegalArgumentException} if only the root node is left
     */
    public WhereBuilder pop () {
        // The root must stay on the stack because get, isEmpty and toString always read its first
        // element.
        if (this._stack.size() <= 1) {
            throw new IllegalArgumentException("can't pop last element");
        }
        this._stack.removeLast();
        return this;
    }

    /**
     * 域名映射
     * @param fieldMap 域名映射map
     * @return
     */
    public WhereBuilder fieldMap(Map<String,String> fieldMap){
        // Keys missing from the map, or a null map, leave the field name unchanged when rendered.
        this.fieldMap = fieldMap;
        return this;
    }

    /**
     * Gives a target class per field, and convertToString converts values to it with Jackson. For
     * example, Integer.class turns the string "18" into an unquoted 18.
     */
    public WhereBuilder fieldTypeMap (Map<String,Class> fieldTypeMap) {
        this.fieldTypeMap = fieldTypeMap;
        return this;
    }
    /**
     * 设置前缀
     * @param prefix
     * @return
     */
    public WhereBuilder prefix(String prefix){
        // The dot is added here, so prefix("t") renders fields as t.age. The default empty prefix
        // adds nothing.
        this.prefix = prefix + ".";
        return this;
    }

    /**
     * get the root condition node
     * @return {Map}
     */
    public Map get () {
        return this._stack.getFirst();
    }

    /**
     * get the where condition as string
     * @return {String}
     */
    public String toString () {
        // Renders the root node, which yields an empty string when no conditions were added.
        return this.get().toString();
    }

    /**
     * check if is empty
     * @return {boolean}
     */
    public boolean isEmpty () {
        // Only the root's size is checked, so a root holding just an empty pushed child counts as
        // non-empty yet renders nothing.
        return this._stack.getFirst().size() == 0;
    }

    /**
     * Node of the condition tree. Insertion order is kept, so conditions render in the order they
     * were added.
     */
    class SqlObject extends LinkedHashMap<String,Object>{

        SqlObject() {
            super();
        }
        SqlObject(Map map) {
            super(map);
        }

        public Object put(String key, Object value) {
            // Plain maps are copied into SqlObject nodes entry by entry, recursively through put.
            // Rendering can therefore rely on instanceof SqlObject for every nested condition.
            if (value instanceof Map && !(value instanceof SqlObject)){
                SqlObject obj = new SqlObject();
                Map<String,Object> map = (Map)value;
                for (Map.Entry<String, Object> entry : map.entrySet()){
                    obj.put(entry.getKey(), entry.getValue());
                }
                value = obj;
            }
            else if (value instanceof List || (value != null && value.getClass().isArray())) {
                List resultList = new ArrayList<>();
                List valueList = value instanceof List ? (List) value : Arrays.asList((Object[]) value);
                for (Object item : valueList) {
                    if (item instanceof Map) {
                        SqlObject obj = new SqlObject();
                        Map<String,Object> map = (Map)item;
                        for (Map.Entry<String, Object> entry : map.entrySet()){
                            obj.put(entry.getKey(), entry.getValue());
                        }
                        resultList.add(obj);
                    }
                    else {
                        resultList.add(item);
                    }
                }
                value = resultList;
            }
            return super.put(key, value);
        }

        public String toString() {
            return this.toString("");
        }

        /**
         * columnName is the field this node sits under, so operator keys inside it render against
         * that field. The root uses an empty name.
         */
        String toString(String columnName) {
            List<String> conditionList = new ArrayList<>();

            Iterator iter = this.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry entry = (Map.Entry)iter.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                // $and and $or expect a list, and a non-list value is ignored. Each map element
                // renders on its own with an empty column name, so it must name its own fields.
                // Non-map elements are dropped, and an empty result adds nothing. Example:
                // [{a:1},{b:2}] under $or gives ((a = 1) OR (b = 2)).
                if (key.equals(AND) || key.equals(OR)) {
                    if (value instanceof List) {
                        List subList = (List)value;
                        String op = "";
                        List<String> subStrList = new ArrayList<>();
                        if (AND.equals(key)) {
                            op = " AND ";
                        }
                        if (OR.equals(key)) {
                            op = " OR ";
                        }
                        for (Object item : subList) {
                            if (item instanceof SqlObject) {
                                subStrList.add(item.toString());
                            }
                        }
                        if (subStrList.size() > 0) {
                            conditionList.add(parenthesis(StringUtils.collectionToDelimitedString(subStrList, op)));
                        }
                    }
                }
                else if (key.equals(NOT)) {
                    if (value instanceof SqlObject) {
                        conditionList.add("!" + parenthesis(((SqlObject)value).toString(mapField(columnName))));
                    }
                }
                else if (isOperator(key.toString())) {
                    // An operator key renders against the enclosing field, so operators belong
                    // under a field key. Example: {age: {$gt: 18}} gives age > 18 before wrapping.
                    conditionList.add(convertToConditionString(key.toString(), prefix + mapField(columnName), value, mapFieldType(columnName)));
                }
                else {
                    // A nested node under a plain key is that key's operator block, rendered with
                    // the key as its column.
                    if (value instanceof SqlObject) {
                        conditionList.add(((SqlObject)value).toString(key.toString()));
                    }
                    else if (value == null) {
                        // A null value renders as IS NULL rather than = NULL.
                        conditionList.add(prefix + mapField(key.toString()) + " IS NULL");
                    }
                    else {
                        conditionList.add(prefix + mapField(key.toString()) + " = " + convertToString(value, mapFieldType(key.toString())));
                    }
                }
            }

            // Sibling conditions are always joined with AND. Parentheses are added only when the
            // result is non-empty, so an empty node contributes an empty string.
            String conditionString  = StringUtils.collectionToDelimitedString(conditionList, " AND ");

            if (conditionString.length() > 0) {
                conditionString = parenthesis(conditionString);
            }

            return conditionString;
        }
    }

    /**
     * current node stack
     */
    private final LinkedList<SqlObject> _stack;

    {
        // The root node is created up front so the stack is never empty.
        this._stack = new LinkedList<>();
        this._stack.add(new SqlObject());
    }

    private Map<String,String> fieldMap;

    private Map<String,Class> fieldTypeMap;

    private String prefix = "";

    /**
     * Operator keys for field comparisons ($gt through $in) and the logical keys $and, $or and
     * $not, all recognized by exact string match.
     */
    public static final String GT = "$gt";
    public static final String GTE = "$gte";
    public static final String LT = "$lt";
    public static final String LTE = "$lte";
    public static final String EQ = "$eq";
    public static final String NE = "$ne";
    public static final String LIKE = "$like";
    public static final String IN = "$in";
    public static final String AND = "$and";
    public static final String OR = "$or";
    public static final String NOT = "$not";

    /**
     * Translates a field name through fieldMap, falling back to the name itself.
     */
    private String mapField(String field){
        String value =null;
        if (fieldMap!=null){
            value = fieldMap.get(field);
        }
        if (value==null){
            value=field;
        }
        return value;
    }

    /**
     * Returns null when no type is configured, which tells convertToString to keep the value's own
     * class.
     */
    private Class mapFieldType(String field){
        Class value =null;
        if (fieldTypeMap!=null){
            value = fieldTypeMap.get(field);
        }
        return value;
    }

    /**
     * get the cur node
     * @return {Map}
     * @private
     */
    private Map _cur () {
        return this._stack.getLast();
    }

    private static String parenthesis(String value) {
        return "(" + value + ")";
    }

    /**
     * The eight keys that produce a comparison. The logical keys are handled separately in
     * SqlObject.toString.
     */
    private static final List<String> CONDITIONAL_OPERATORS = Arrays.asList(new String[] {GT, GTE, LT, LTE, EQ, NE, LIKE, IN});
    /**
     * Format patterns in which %1$s is the column and %2$s the rendered value.
     */
    private static final Map<String,String> conditionFormatMap = new HashMap<>();
    static {
        conditionFormatMap.put(GT, "%1$s > %2$s");
        conditionFormatMap.put(GTE, "%1$s >= %2$s");
        conditionFormatMap.put(LT, "%1$s < %2$s");
        conditionFormatMap.put(LTE, "%1$s <= %2$s");
        conditionFormatMap.put(EQ, "%1$s = %2$s");
        conditionFormatMap.put(NE, "%1$s != %2$s");
        conditionFormatMap.put(LIKE, "%1$s LIKE %2$s");
        conditionFormatMap.put(IN, "%1$s IN %2$s");
    }

    /**
     * Rendering pattern per exact value class: numbers and booleans unquoted; characters, strings
     * and maps quoted; dates through FROM_UNIXTIME with epoch seconds. Lookup is by exact class,
     * so a subclass such as java.sql.Timestamp is not found here and renders as a quoted string.
     */
    private static final Map<Class,String> stringFormatMap = new HashMap<>();
    static {
        stringFormatMap.put(Boolean.class, "%1$b");
        stringFormatMap.put(Character.class, "'%1$s'");
        stringFormatMap.put(Byte.class, "%1$d");
        stringFormatMap.put(Short.class, "%1$d");
        stringFormatMap.put(Integer.class, "%1$d");
        stringFormatMap.put(Long.class, "%1$d");
        stringFormatMap.put(Float.class, "%1$s");
        stringFormatMap.put(Double.class, "%1$s");
        stringFormatMap.put(BigDecimal.class, "%1$s");
        stringFormatMap.put(LocalDateTime.class, "FROM_UNIXTIME(%1$d)");
        stringFormatMap.put(Date.class, "FROM_UNIXTIME(%1$d)");
        stringFormatMap.put(String.class, "'%1$s'");
        stringFormatMap.put(Map.class, "'%1$s'");
    }

    private static boolean isOperator(String value) {
        return CONDITIONAL_OPERATORS.indexOf(value) != -1;
    }

    /**
     * A value counts as primitive when its exact class has a rendering pattern. A null value
     * throws NullPointerException here.
     */
    private static boolean isPrimitive(Object o) {
        return stringFormatMap.containsKey(o.getClass());
    }

    /**
     * Scalars are rendered directly, while collections become a parenthesized comma list, mainly
     * for $in.
     */
    private static String convertToConditionString(String op, String columnName, Object value, Class toClass){
        if (isPrimitive(value)) {
            return String.format(conditionFormatMap.get(op), columnName, convertToString(value, toClass));
        }

        // Each primitive element is rendered, Groovy ranges are expanded element by element, and
        // other elements are skipped. Example: $in [1, 2, 3] on column id gives id IN (1,2,3).
        if (value instanceof List || value.getClass().isArray() || value instanceof ObjectRange) {
            List<String> resultList = new ArrayList<>();
            List valueList = value instanceof List ? (List)value : Arrays.asList(value);
            for (Object item : valueList) {
                if (isPrimitive(item)) {
                    resultList.add(convertToString(item, toClass));
                }
                else if (item instanceof ObjectRange) {
                    for (Object rangeItem : (ObjectRange)item) {
                        if (isPrimitive(rangeItem)) {
                            resultList.add(convertToString(rangeItem, toClass));
                        }
                    }
                }
            }
            if (resultList.size() > 0) {
                return String.format(conditionFormatMap.get(op), columnName, parenthesis(StringUtils.collectionToCommaDelimitedString(resultList)));
            }
            else {
                // When nothing is renderable, no row can match, so the condition becomes the
                // literal FALSE instead of an empty IN ().
                return "FALSE";
            }
        }
        
        return String.format(conditionFormatMap.get(op), columnName, convertToString(value, toClass));
    }

    /**
     * convert Object type to String
     */
    public static String convertToString(Object value, Class... toClass) {
        // When a target class is given, Jackson first converts the value to it, and that class,
        // not the value's, picks the pattern.
        Class clazz = value.getClass();
        if (toClass!=null && toClass.length>0 && toClass[0]!=null){
            clazz = toClass[0];
            value= objectMapper.convertValue(value,clazz);
        }
        // Unknown classes fall back to the quoted map or quoted string pattern, both of which use
        // the value's String.valueOf form.
        String format = stringFormatMap.get(clazz);
        if (format == null) {
            if (Map.class.isAssignableFrom(value.getClass())) {
                format = stringFormatMap.get(Map.class);
            }
            else {
                format = stringFormatMap.get(String.class);
            }
        }
        else {
            // Dates become whole epoch seconds by integer division; for example, 1000 ms past the
            // epoch gives FROM_UNIXTIME(1). A LocalDateTime is read as UTC first.
            if (value instanceof Date) {
                value = ((Date)value).getTime() / 1000;
            }
            else if (value instanceof LocalDateTime) {
                Date date = Date.from(((LocalDateTime)value).toInstant(ZoneOffset.UTC));
                value = date.getTime() / 1000;
            }
        }
        // Quoted patterns get their text escaped first: backslashes are doubled and each single
        // quote becomes two, so O'Neil renders as 'O''Neil'.
        if (format != null && format.startsWith("'")) {
            return String.format(format, escapeStringLiteral(String.valueOf(value)));
        }
        return String.format(format, value);
    }

    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Shared Jackson mapper, used only for the type conversions in convertToString.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

}
