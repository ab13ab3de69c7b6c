// Stand-in for the Mixin runtime (stubs/): a Java agent that weaves the mixins of the mixin configs
// named by the mods on the class path (fabric.mod.json, META-INF/mods.toml) into their targets as
// the targets load. Only what those mixins use: added interfaces and fields, @Shadow, @Accessor,
// and @Inject at HEAD, RETURN and TAIL, cancellable, with CallbackInfo(Returnable).
package org.spongepowered.asm.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinAgent implements Opcodes {
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    /** Mixin classes by the internal name of their target. */
    private static final Map<String, List<ClassNode>> MIXINS = new HashMap<>();

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        for (String config : configs()) {
            JsonObject json = JsonParser.parseReader(reader(config)).getAsJsonObject();
            String pkg = json.get("package").getAsString().replace('.', '/');
            // Reads only the mixins and client arrays, applying the client one on every side,
            // while Mixin applies client mixins on the client only and also reads a server array.
            for (String side : new String[] {"mixins", "client"}) {
                if (!json.has(side)) continue;
                for (JsonElement name : json.getAsJsonArray(side)) {
                    ClassNode mixin = read(pkg + "/" + name.getAsString());
                    // Targets come only from the class literals in @Mixin's value, while Mixin
                    // also accepts target names in targets.
                    for (Object target : (List<?>) value(annotation(mixin.invisibleAnnotations, "Mixin"), "value")) {
                        // Mixins apply in config order, while Mixin orders them by their priority.
                        MIXINS.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
                    }
                }
            }
        }
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                List<ClassNode> mixins = MIXINS.get(name);
                if (mixins == null) return null;
                try {
                    return weave(bytes, mixins);
                } catch (RuntimeException | Error e) {
                    System.err.println("[Mixin] Could not apply mixins to " + name);
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }

    /** The mixin configs the mods on the class path name. */
    private static Set<String> configs() throws IOException {
        Set<String> out = new LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> out.add(e.getAsString()));
        }
        Pattern config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            try (InputStream in = url.openStream()) {
                Matcher m = config.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) out.add(m.group(1));
            }
        }
        return out;
    }

    private static InputStreamReader reader(String resource) throws IOException {
        InputStream in = ClassLoader.getSystemResourceAsStream(resource);
        if (in == null) throw new IOException("No mixin config " + resource);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private static ClassNode read(String internalName) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(internalName + ".class")) {
            if (in == null) throw new IOException("No class " + internalName);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> list, String simpleName) {
        if (list == null) return null;
        for (AnnotationNode a : list) {
            if (a.desc.endsWith("/" + simpleName + ";")) return a;
        }
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a == null || a.values == null) return null;
        for (int i = 0; i < a.values.size(); i += 2) {
            if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        }
        return null;
    }

    static byte[] weave(byte[] bytes, List<ClassNode> mixins) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, 0);
        for (ClassNode raw : mixins) {
            boolean isInterface = (raw.access & ACC_INTERFACE) != 0;
            if (isInterface) target.interfaces.add(raw.name);
            raw.interfaces.stream().filter(i -> !target.interfaces.contains(i)).forEach(target.interfaces::add);
            ClassNode mixin = new ClassNode();
            raw.accept(new ClassRemapper(mixin, new SimpleRemapper(raw.name, target.name)));
            for (FieldNode f : mixin.fields) {
                if (annotation(f.invisibleAnnotations, "Shadow") == null) target.fields.add(f);
            }
            for (MethodNode m : mixin.methods) {
                if (m.name.startsWith("<") || annotation(m.invisibleAnnotations, "Shadow") != null) continue;
                AnnotationNode accessor = annotation(m.invisibleAnnotations, "Accessor");
                if (accessor != null) {
                    // The field must be named in @Accessor, while Mixin can also infer it from a
                    // get, set or is method name.
                    target.methods.add(accessor(target, m, (String) value(accessor, "value")));
                    continue;
                }
                if ((m.access & ACC_ABSTRACT) != 0) continue;
                // Merged methods keep their own names, while Mixin gives injector handlers a
                // unique prefixed name.
                target.methods.add(m);
                AnnotationNode inject = annotation(m.invisibleAnnotations, "Inject");
                if (inject != null) inject(target, m, inject);
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return commonSuper(a, b);
            }
        };
        target.accept(writer);
        return writer.toByteArray();
    }

    /** A getter or setter for the named field. */
    private static MethodNode accessor(ClassNode target, MethodNode m, String field) {
        FieldNode f = target.fields.stream().filter(x -> x.name.equals(field)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No field " + field + " in " + target.name));
        MethodNode out = new MethodNode(ACC_PUBLIC, m.name, m.desc, null, null);
        Type type = Type.getType(f.desc);
        out.instructions.add(new VarInsnNode(ALOAD, 0));
        if (Type.getArgumentTypes(m.desc).length == 1) {
            out.instructions.add(new VarInsnNode(type.getOpcode(ILOAD), 1));
            out.instructions.add(new FieldInsnNode(PUTFIELD, target.name, f.name, f.desc));
            out.instructions.add(new InsnNode(RETURN));
        } else {
            out.instructions.add(new FieldInsnNode(GETFIELD, target.name, f.name, f.desc));
            out.instructions.add(new InsnNode(type.getOpcode(IRETURN)));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void inject(ClassNode target, MethodNode handler, AnnotationNode inject) {
        List<String> names = (List<String>) value(inject, "method");
        // Only the first @At counts, while Mixin injects at each one given.
        String at = (String) value(((List<AnnotationNode>) value(inject, "at")).get(0), "value");
        boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        String info = handlerArgs[handlerArgs.length - 1].getInternalName();
        int found = 0;
        for (MethodNode m : target.methods) {
            Type[] args = Type.getArgumentTypes(m.desc);
            // The handler must repeat every target argument before its callback info, while Mixin
            // also accepts a handler that takes only the callback info.
            if (!names.contains(m.name) || args.length != handlerArgs.length - 1) continue;
            boolean same = true;
            for (int i = 0; i < args.length; i++) same &= args[i].equals(handlerArgs[i]);
            if (!same) continue;
            found++;
            Type returns = Type.getReturnType(m.desc);
            if (at.equals("HEAD")) {
                m.instructions.insert(call(target, m, handler, info, cancellable, returns, -1, true));
            } else {
                List<AbstractInsnNode> exits = new ArrayList<>();
                for (AbstractInsnNode insn : m.instructions) {
                    if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) exits.add(insn);
                }
                if (at.equals("TAIL")) exits = exits.subList(exits.size() - 1, exits.size());
                for (AbstractInsnNode exit : exits) {
                    int slot = m.maxLocals;
                    m.maxLocals += Math.max(1, returns.getSize());
                    m.instructions.insertBefore(exit, call(target, m, handler, info, cancellable, returns, slot, false));
                }
            }
        }
        if (found == 0) throw new IllegalStateException("No target " + names + " for " + handler.name + " in " + target.name);
    }

    /**
     * Code that builds the callback info, calls the handler and, at HEAD, returns when it was
     * cancelled. At a return, the value being returned goes through the callback info.
     */
    private static InsnList call(ClassNode target, MethodNode m, MethodNode handler, String info,
                                 boolean cancellable, Type returns, int valueSlot, boolean head) {
        InsnList l = new InsnList();
        boolean returnsValue = returns.getSort() != Type.VOID;
        if (!head && returnsValue) l.add(new VarInsnNode(returns.getOpcode(ISTORE), valueSlot));
        int ciSlot = m.maxLocals++;
        l.add(new TypeInsnNode(NEW, info));
        l.add(new InsnNode(DUP));
        l.add(new LdcInsnNode(m.name));
        l.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        if (info.equals(CIR)) {
            if (!head && returnsValue) {
                l.add(new VarInsnNode(returns.getOpcode(ILOAD), valueSlot));
                box(l, returns);
            } else {
                l.add(new InsnNode(ACONST_NULL));
            }
            l.add(new MethodInsnNode(INVOKESPECIAL, CIR, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else {
            l.add(new MethodInsnNode(INVOKESPECIAL, CI, "<init>", "(Ljava/lang/String;Z)V"));
        }
        l.add(new VarInsnNode(ASTORE, ciSlot));
        // Slot 0 is loaded as this and the handler is called with invokespecial, so targets are
        // handled as instance methods, while Mixin also injects into static methods.
        l.add(new VarInsnNode(ALOAD, 0));
        int slot = 1;
        for (Type arg : Type.getArgumentTypes(m.desc)) {
            l.add(new VarInsnNode(arg.getOpcode(ILOAD), slot));
            slot += arg.getSize();
        }
        l.add(new VarInsnNode(ALOAD, ciSlot));
        l.add(new MethodInsnNode(INVOKESPECIAL, target.name, handler.name, handler.desc));
        if (head && cancellable) {
            LabelNode go = new LabelNode();
            l.add(new VarInsnNode(ALOAD, ciSlot));
            l.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            l.add(new JumpInsnNode(IFEQ, go));
            if (returnsValue) returnValue(l, ciSlot, returns);
            l.add(new InsnNode(returns.getOpcode(IRETURN)));
            l.add(go);
        } else if (!head && returnsValue) {
            returnValue(l, ciSlot, returns);
        }
        return l;
    }

    private static void returnValue(InsnList l, int ciSlot, Type returns) {
        l.add(new VarInsnNode(ALOAD, ciSlot));
        l.add(new TypeInsnNode(CHECKCAST, CIR));
        l.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
        if (returns.getSort() == Type.OBJECT || returns.getSort() == Type.ARRAY) {
            l.add(new TypeInsnNode(CHECKCAST, returns.getInternalName()));
        } else {
            String box = boxed(returns);
            l.add(new TypeInsnNode(CHECKCAST, box));
            l.add(new MethodInsnNode(INVOKEVIRTUAL, box, returns.getClassName() + "Value", "()" + returns.getDescriptor()));
        }
    }

    private static void box(InsnList l, Type t) {
        if (t.getSort() == Type.OBJECT || t.getSort() == Type.ARRAY) return;
        String box = boxed(t);
        l.add(new MethodInsnNode(INVOKESTATIC, box, "valueOf", "(" + t.getDescriptor() + ")L" + box + ";"));
    }

    private static String boxed(Type t) {
        // byte, short and char have no case here and throw, while Mixin boxes every primitive.
        return switch (t.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.INT -> "java/lang/Integer";
            case Type.FLOAT -> "java/lang/Float";
            case Type.DOUBLE -> "java/lang/Double";
            case Type.LONG -> "java/lang/Long";
            default -> throw new IllegalStateException("Cannot box " + t);
        };
    }

    /** The nearest common superclass, read from class files so nothing is loaded while weaving. */
    private static String commonSuper(String a, String b) {
        Set<String> supersOfA = new HashSet<>();
        for (String c = a; c != null; c = superOf(c)) supersOfA.add(c);
        for (String c = b; c != null; c = superOf(c)) {
            if (supersOfA.contains(c)) return c;
        }
        return "java/lang/Object";
    }

    private static String superOf(String name) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name + ".class")) {
            if (in == null) return null;
            ClassReader reader = new ClassReader(in);
            return (reader.getAccess() & ACC_INTERFACE) != 0 ? null : reader.getSuperName();
        } catch (IOException e) {
            return null;
        }
    }
}
