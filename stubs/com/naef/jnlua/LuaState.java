// Stand-in for JNLua's LuaState (the JNLua library of the Corona engine can't be had here). The Lua
// work is done by LuaJ (org.luaj:luaj-jse); this class keeps JNLua's value stack on top of it.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

/**
 * A Lua state with JNLua's stack rules: index 1 is the bottom of the stack, -1 its top. A Java
 * function called from Lua sees only its arguments on the stack, and its results are the values it
 * leaves on top.
 */
public class LuaState {
    public static final int REGISTRYINDEX = -1001000;

    private final Globals globals = JsePlatform.standardGlobals();

    private final LuaTable registry = new LuaTable();

    private int last_ref = 0;

    private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int position = index > 0 ? index : stack.size() + index + 1;
        return position >= 1 && position <= stack.size() ? stack.get(position - 1) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue pop_value() {
        return stack.remove(stack.size() - 1);
    }

    private LuaError argument_error(int index, String expected) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + value(index).typename() + ")");
    }

    // Stack

    public int getTop() {
        return stack.size();
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            pop_value();
        }
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void insert(int index) {
        int position = index > 0 ? index : stack.size() + index + 1;
        stack.add(position - 1, pop_value());
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void pushInteger(int value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(byte[] value) {
        push(LuaString.valueOf(value));
    }

    public void pushJavaFunction(final JavaFunction function) {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                ArrayList<LuaValue> caller_stack = stack;
                stack = new ArrayList<LuaValue>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int results = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - results, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack = caller_stack;
                }
            }
        });
    }

    // Reading values

    public LuaType type(int index) {
        return LuaType.values()[value(index).type()];
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public double toNumber(int index) {
        LuaValue number = value(index).tonumber();
        return number.isnil() ? 0 : number.todouble();
    }

    public String toString(int index) {
        LuaValue value = value(index);
        return value.isstring() ? value.tojstring() : null;
    }

    // Argument checks: a wrong type raises a Lua error, none or nil gives the default.

    public boolean checkBoolean(int index) {
        if (!value(index).isboolean()) {
            throw argument_error(index, "boolean");
        }
        return toBoolean(index);
    }

    public boolean checkBoolean(int index, boolean default_value) {
        return value(index).isnil() ? default_value : checkBoolean(index);
    }

    public String checkString(int index, String default_value) {
        if (value(index).isnil()) {
            return default_value;
        }
        if (!value(index).isstring()) {
            throw argument_error(index, "string");
        }
        return toString(index);
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argument_error(index, type.name().toLowerCase());
        }
    }

    // Tables

    public void newTable() {
        push(new LuaTable());
    }

    public void newTable(int array_count, int record_count) {
        push(LuaValue.tableOf(array_count, record_count));
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    /** Pops a key and a value, in that order from below the top, and sets them in the table at index. */
    public void setTable(int index) {
        LuaValue table = value(index);
        LuaValue value = pop_value();
        table.set(pop_value(), value);
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    /** Pops the top key and pushes the next key and value of the table at index, or nothing at its end. */
    public boolean next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(pop_value());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /** Pops the top value into the table at index under a new reference, which it returns. */
    public int ref(int index) {
        value(index).rawset(++last_ref, pop_value());
        return last_ref;
    }

    public void unref(int index, int reference) {
        value(index).rawset(reference, LuaValue.NIL);
    }

    /** Builds a table of the functions, stores it as a global and in package.loaded, and leaves it on the stack. */
    public void register(String module_name, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            pushJavaFunction(function);
            module.rawset(function.getName(), pop_value());
        }
        globals.rawset(module_name, module);
        globals.get("package").get("loaded").set(module_name, module);
        push(module);
    }

    // Running code

    public void load(String chunk, String chunk_name) {
        push(globals.load(chunk, chunk_name));
    }

    /** Calls the function below the nargs arguments on top, and leaves nresults results in their place. */
    public void call(int nargs, int nresults) {
        int function_position = stack.size() - nargs - 1;
        LuaValue[] args = stack.subList(function_position + 1, stack.size()).toArray(new LuaValue[0]);
        LuaValue function = stack.get(function_position);
        stack.subList(function_position, stack.size()).clear();
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }
}
