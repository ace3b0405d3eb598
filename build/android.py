#!/usr/bin/env python3
"""The steps of Android's build that Maven lacks, run in generate-sources:
AAR classes onto the class path, aapt (R and resources.ap_), library R classes,
view-binding classes from the layouts, and Robolectric's test_config.properties."""
import os, re, shutil, subprocess, zipfile
from xml.etree import ElementTree

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
GEN = os.path.join(TARGET, "generated-sources", "android")
PACKAGE = "com.pelvaza.giftstomensaccessory"
ANDROID = "{http://schemas.android.com/apk/res/android}"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def classpath(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def explode_jar(jar, out):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith("/") or (entry.startswith("META-INF/") and not entry.endswith(".kotlin_module")):
                continue
            z.extract(entry, out)


def rewrite_res(src, dst):
    """Copies an AAR's res with the few rewrites that aapt 1 needs."""
    for folder, _, files in os.walk(src):
        for name in files:
            path = os.path.join(folder, name)
            out = os.path.join(dst, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
            if os.path.basename(folder).startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            with open(out, "w", encoding="utf-8") as f:
                f.write(text)


def unpack_aars():
    main = classpath("cp-main.txt")
    test = [p for p in classpath("cp-test.txt") if p not in main]
    res_dirs, packages = [], []
    for aar, out in [(p, "classes") for p in main] + [(p, "test-classes") for p in test]:
        if not aar.endswith(".aar"):
            continue
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(TARGET, "aars", name)
        if not os.path.isdir(unpacked):
            with zipfile.ZipFile(aar) as z:
                z.extractall(unpacked)
        libs = os.path.join(unpacked, "libs")
        jars = [os.path.join(libs, j) for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else []
        for jar in [os.path.join(unpacked, "classes.jar")] + jars:
            if os.path.isfile(jar):
                explode_jar(jar, os.path.join(TARGET, out))
        if out == "classes":
            packages.append(ElementTree.parse(os.path.join(unpacked, "AndroidManifest.xml")).getroot().get("package"))
            if os.path.isdir(os.path.join(unpacked, "res")):
                fixed = os.path.join(TARGET, "aar-res", name)
                if not os.path.isdir(fixed):
                    rewrite_res(os.path.join(unpacked, "res"), fixed)
                res_dirs.append(fixed)
    return res_dirs, packages


def run_aapt(res_dirs):
    args = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
            "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_"), "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        args += ["-S", d]
    subprocess.run(args, check=True)
    r_java = os.path.join(GEN, *PACKAGE.split("."), "R.java")
    with open(r_java) as f:
        text = f.read().replace("public static final class", "public static class")
    with open(r_java, "w") as f:
        f.write(text)
    return re.findall(r"public static class (\w+)", text)


def library_r(packages, nested):
    """Each library reads its own R: one small class per package whose nested classes extend the app's."""
    for package in set(packages) - {PACKAGE}:
        body = "".join("    public static final class %s extends %s.R.%s {}\n" % (n, PACKAGE, n) for n in nested)
        folder = os.path.join(GEN, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))


def view_class(tag):
    if "." in tag:
        return tag
    if tag in ("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    return "android.widget." + tag


def camel(name):
    parts = re.split(r"[_\W]+", name)
    return parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])


def view_bindings():
    """The binding classes that AGP's view binding would generate: one public field per android:id."""
    layouts = os.path.join(ROOT, "src/main/res/layout")
    folder = os.path.join(GEN, *PACKAGE.split("."), "databinding")
    os.makedirs(folder, exist_ok=True)
    for file in sorted(os.listdir(layouts)):
        layout = file[:-4]
        root = ElementTree.parse(os.path.join(layouts, file)).getroot()
        views = [(camel(v.get(ANDROID + "id").split("/")[1]), view_class(v.tag), v.get(ANDROID + "id").split("/")[1])
                 for v in root.iter() if v.get(ANDROID + "id")]
        cls = camel("_" + layout) + "Binding"
        root_type = view_class(root.tag)
        lines = ["package %s.databinding;\n" % PACKAGE,
                 "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;",
                 "import %s.R;\n" % PACKAGE,
                 "public final class %s {" % cls,
                 "    private final %s rootView;" % root_type]
        lines += ["    public final %s %s;" % (t, f) for f, t, _ in views]
        lines += ["", "    private %s(View rootView) {" % cls,
                  "        this.rootView = (%s) rootView;" % root_type]
        lines += ["        this.%s = (%s) rootView.findViewById(R.id.%s);" % (f, t, i) for f, t, i in views]
        lines += ["    }", "",
                  "    public %s getRoot() { return rootView; }" % root_type, "",
                  "    public static %s inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }" % cls, "",
                  "    public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {" % cls,
                  "        View root = inflater.inflate(R.layout.%s, parent, false);" % layout,
                  "        if (attachToParent) parent.addView(root);",
                  "        return bind(root);", "    }", "",
                  "    public static %s bind(View rootView) { return new %s(rootView); }" % (cls, cls), "}", ""]
        with open(os.path.join(folder, cls + ".java"), "w") as f:
            f.write("\n".join(lines))


def robolectric_config():
    folder = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(ROOT, "src/main/AndroidManifest.xml"), os.path.join(TARGET, "resources.ap_"), PACKAGE))


if __name__ == "__main__":
    os.makedirs(GEN, exist_ok=True)
    res_dirs, packages = unpack_aars()
    library_r(packages, run_aapt(res_dirs))
    view_bindings()
    robolectric_config()
