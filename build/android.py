#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources).

- unpacks the classes of each AAR (target/aars-main.txt, target/aars-test.txt, written by
  dependency:build-classpath) into target/classes or target/test-classes;
- builds the app's resources with Debian's aapt into target/resources.ap_, with the ids of
  src/main/java/.../R.java pinned through a generated public.xml, and checks them;
- writes an R class per library package (ids of the merged table) into
  target/generated-sources/r;
- writes the Robolectric test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
APP_PKG = "com.minenia.premiummalpha"
APP_R = os.path.join(BASE, "src/main/java", APP_PKG.replace(".", "/"), "R.java")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NOT_PINNED = ("attr", "styleable")


def aar_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, classes_dir, res_root):
    """Classes into classes_dir; res/, R.txt and the manifest into res_root/<name>."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(res_root, name)
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for j in jars:
            with z.open(j) as f, zipfile.ZipFile(f) as jar:
                for n in jar.namelist():
                    if not n.endswith("/") and not n.startswith("META-INF/MANIFEST"):
                        jar.extract(n, classes_dir)
        for n in z.namelist():
            if n.startswith("res/") or n in ("R.txt", "AndroidManifest.xml"):
                z.extract(n, out)
    return out


def patch_values(res):
    """aapt 1 wants ids as <item type="id"> and no format on re-declared framework attrs."""
    for d in os.listdir(res):
        if not d.startswith("values"):
            continue
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            s = open(p, encoding="utf-8").read()
            n = re.sub(r"<id name=", '<item type="id" name=', s)
            n = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", n)
            n = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r"<attr \1", n)
            if n != s:
                open(p, "w", encoding="utf-8").write(n)


def read_app_r():
    """{type: {name: id}} of R.java, attr and styleable left out."""
    pins, cur = {}, None
    for line in open(APP_R, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cur = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and cur not in NOT_PINNED:
            pins.setdefault(cur, {})[m.group(1)] = int(m.group(2), 16)
    return pins


def existing(res_dirs):
    """{type: set(names)} of what the resource folders define."""
    have = {}
    for res in res_dirs:
        for d in os.listdir(res):
            full = os.path.join(res, d)
            kind = d.split("-")[0]
            for f in os.listdir(full):
                if kind != "values":
                    have.setdefault(kind, set()).add(f.split(".")[0])
                    continue
                s = open(os.path.join(full, f), encoding="utf-8").read()
                for tag, typ, name in re.findall(r'<(\w+)(?:\s+type="(\w+)")?\s+name="([^"]+)"', s):
                    if tag in ("item", "public") and typ:
                        tag = typ
                    elif tag in ("string-array", "integer-array"):
                        tag = "array"
                    have.setdefault(tag, set()).add(name)
    return have


def write_pins(pins, have, pin_dir):
    values = os.path.join(pin_dir, "values")
    os.makedirs(values, exist_ok=True)
    public, ids, pinned = [], [], {}
    for typ, names in pins.items():
        for name, rid in names.items():
            real = name.replace("_", ".") if typ == "style" and name not in have.get("style", ()) else name
            if typ != "id" and real not in have.get(typ, ()):
                continue
            if typ == "id":
                ids.append('    <item type="id" name="%s"/>' % name)
            public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (typ, real, rid))
            pinned[(typ, name)] = rid
    open(os.path.join(values, "public.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    open(os.path.join(values, "ids.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(ids))
    return pinned


def read_rtxt(path):
    """{(type, name): value} from an R.txt (value: the text after the name)."""
    out = {}
    if os.path.exists(path):
        for line in open(path):
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def lib_r(pkg, names, merged, gen):
    classes = {}
    for (typ, name), (jtype, _) in names.items():
        value = merged.get((typ, name), (jtype, "{ }" if jtype == "int[]" else "0"))[1]
        classes.setdefault(typ, []).append("        public static %s %s = %s;" % (jtype, name, value))
    body = "".join("    public static final class %s {\n%s\n    }\n" % (t, "\n".join(sorted(v)))
                   for t, v in sorted(classes.items()))
    d = os.path.join(gen, pkg.replace(".", "/"))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))


def main():
    classes, test_classes = os.path.join(T, "classes"), os.path.join(T, "test-classes")
    aar_dir, gen = os.path.join(T, "aar"), os.path.join(T, "generated-sources/r")
    for d in (aar_dir, gen):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    main_aars = aar_list("aars-main.txt")
    libs = [unpack(a, classes, aar_dir) for a in main_aars]
    for a in aar_list("aars-test.txt"):
        if a not in main_aars:
            unpack(a, test_classes, os.path.join(T, "aar-test"))

    lib_res = [os.path.join(l, "res") for l in libs if os.path.isdir(os.path.join(l, "res"))]
    for r in lib_res:
        patch_values(r)
    app_res = os.path.join(BASE, "src/main/res")
    pin_dir = os.path.join(T, "pins")
    shutil.rmtree(pin_dir, ignore_errors=True)
    pinned = write_pins(read_app_r(), existing([app_res] + lib_res), pin_dir)

    symbols, junk = os.path.join(T, "rtxt"), os.path.join(T, "aapt-r")
    for d in (symbols, junk):
        os.makedirs(d, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "--min-sdk-version", "21", "--target-sdk-version", "34", "-S", pin_dir, "-S", app_res]
    for r in lib_res:
        cmd += ["-S", r]
    cmd += ["-J", junk, "--output-text-symbols", symbols, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)

    merged = read_rtxt(os.path.join(symbols, "R.txt"))
    wrong = ["%s/%s" % k for k, v in pinned.items() if int(merged.get(k, ("", "0"))[1], 16) != v]
    if wrong:
        sys.exit("ids not as R.java pins them: " + ", ".join(wrong))

    by_pkg = {}
    for l in libs:
        names = read_rtxt(os.path.join(l, "R.txt"))
        if names:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(l, "AndroidManifest.xml")).read()).group(1)
            if pkg != APP_PKG:
                by_pkg.setdefault(pkg, {}).update(names)
    for pkg, names in by_pkg.items():
        lib_r(pkg, names, merged, gen)

    conf = os.path.join(test_classes, "com/android/tools")
    os.makedirs(conf, exist_ok=True)
    open(os.path.join(conf, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
        % (MANIFEST, os.path.join(T, "resources.ap_"), APP_PKG))


if __name__ == "__main__":
    main()
