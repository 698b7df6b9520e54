/*
 * Parses template attribute values for one element and registers a binding for each value that
 * holds a {{...}} expression. It also collects if/elif/else and loop settings for that element.
 * checkExpression is the entry point: it hands each new binding to the IBindFunction to be watched
 * and records it by id, so getExpression can find it later.
 */
package com.selsatra.morecross.core.bind;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BindManager implements Cloneable {
    /**
     * Matches {{...}} only when the body holds no brace, so "{{a}}" matches but "{{ {a} }}" does
     * not match as one unit.
     */
    private static  final Pattern expPattern = Pattern.compile("\\{\\{([^\\{\\}]+)\\}\\}");

    private boolean hasFor = false;
    /**
     * Each manager has one loop entity, and every FOR binding reuses it, so repeated FOR calls
     * overwrite the same id and the same binds entry.
     */
    ForBindEntity forBindEntity = new ForBindEntity();
    private int ifType = -1; // 0: if 1: elif 2: else None:-1
    private boolean ifValue = true;
    private HashMap<String, BindEntity> binds = new HashMap<String, BindEntity>();
    private IBindFunction bindFunction;

    public BindManager(IBindFunction bindFuction) {
        this.bindFunction = bindFuction;
    }

    /**
     * Returns the part of the value that stays static. Null or empty gives "", and an empty :else
     * still marks the else branch. :else, :for-item, :for-index and :key values come back unchanged. Otherwise a binding is registered and every
     * {{...}} is removed, so "x{{y}}" gives "x".
     */
    public String checkExpression(String setId, BindType bindType, String attrName, String expValue) {
        if (StringUtils.isEmpty(expValue) && !attrName.endsWith(":else")) return "";
        if (bindType == BindType.IF) {
            if (attrName.endsWith(":else")) {
                ifType = 2;
                return expValue;
            } else if (attrName.endsWith(":if")) ifType = 0;
            else if (attrName.endsWith(":elif")) ifType = 1;
        } else if (bindType == BindType.FOR) {
            hasFor = true;
        }

        if(attrName.equals(":for-item")){
            forBindEntity.setItem(expValue);
            return expValue;
        }
        else if(attrName.equals(":for-index")){
            forBindEntity.setIndex(expValue);
            return expValue;
        }
        else if(attrName.equals(":key")){
            forBindEntity.setUnique(expValue);
            return expValue;
        }

        // Backticks are escaped before matching, so both the stored expression and the returned
        // text carry the escaped form: "a`b{{c}}" is stored as "a\`b{{c}}" and returns "a\`b".
        expValue = expValue.replace("`", "\\`");
        Matcher matcher = expPattern.matcher(expValue);
        // One find decides whether a binding is registered. The whole value is stored as the
        // expression, while replaceAll below strips every match.
        if (matcher.find()) {
            BindEntity bindEntity;
            if(bindType == BindType.FOR) bindEntity = forBindEntity;
            else bindEntity = new BindEntity();
            // The parent loop ids are taken from the bind function at the moment of registration.
            bindEntity.set(setId, bindType, attrName, expValue, bindFunction.getParentForIds());
            binds.put(bindEntity.getId(),bindEntity);
            // The entity is stored before watch is called, so it can already be found through
            // getExpression while it is being watched.
            bindFunction.watch(bindEntity);
            expValue = matcher.replaceAll("");
        }
        return expValue;
    }

    public BindEntity getExpression(String id) {
        if (binds.containsKey(id)){
            return binds.get(id);
        }
        return null;
    }


    public void setIfValue(boolean value){
        this.ifValue = value;
    }

    public boolean getIfValue(){
        return ifValue;
    }

    /**
     * Becomes true once an IF call for :if, :elif or :else has set ifType; nothing in this class
     * resets it.
     */
    public boolean isIf(){
        return ifType > -1;
    }

    public int getIfType(){
        return ifType;
    }

    public boolean hasFor(){
        return hasFor;
    }

    public ForBindEntity getForBindEntity(){

        return forBindEntity;
    }

    public HashMap<String, BindEntity> getBinds(){
        return binds;
    }

}
