#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AndroidX, Material and Lottie AARs that
Maven copied to target/aars, puts their classes in target/classes, links all resources with
Debian's aapt (v1) into R.java and a resource APK, and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, zipfile

base = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
APP = "com.drasator.volume"


def fix_res(res):
    """Rewrites aapt2-only syntax into what aapt v1 accepts."""
    for d in glob.glob(os.path.join(res, "*-v3[0-9]*")):
        shutil.rmtree(d)
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], new)
        new = new.replace("<id name=", '<item type="id" name=').replace("</id>", "</item>")
        new = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), new)
        new = new.replace('"@id/', '"@+id/')
        new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def main():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        out = os.path.join(target, "aar", os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.endswith("module-info.class")])
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
        if os.path.isdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read())
        if package and package.group(1) != APP:
            packages.append(package.group(1))

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
               "-I", "/usr/share/android-framework-res/framework-res.apk",
               "-S", os.path.join(base, "src", "main", "res"), "-J", gen, "-F", apk]
    for res in res_dirs:
        command += ["-S", res]
    subprocess.run(command, check=True)

    # Library code reads its own R: each library package gets an R whose classes extend the app's.
    r_java = os.path.join(gen, *APP.split("."), "R.java")
    text = open(r_java, encoding="utf-8").read()
    text = text.replace("public final class R", "public class R").replace("public static final class", "public static class")
    open(r_java, "w", encoding="utf-8").write(text)
    kinds = re.findall(r"public static class (\w+)", text)
    for package in sorted(set(packages)):
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join(f"    public static final class {k} extends {APP}.R.{k} {{}}\n" for k in kinds)
        open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write(
            f"package {package};\n\npublic final class R {{\n{body}}}\n")

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8").write(
        f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={APP}\n")


if __name__ == "__main__":
    main()
