#!/usr/bin/env python3
"""Developer tool: finds the sources that do not compile yet.

Run from the project root after one `mvn -q generate-sources`:
  python3 .ci/not-yet-built.py            prints the fixed point: files that fail, given the rest
  python3 .ci/not-yet-built.py --pom      also writes that list into pom.xml's compiler excludes
  python3 .ci/not-yet-built.py --errors F print javac's errors for the files matching F
Compiles with javac against the Maven class path, the unpacked AARs and a private aapt R.java.
"""
import glob, os, re, subprocess, sys, tempfile

ROOTS = ["src/main/java", "stubs"]


def classpath():
    cpf = "target/cp.txt"
    if not os.path.exists(cpf):
        subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                        "-Dmdep.outputFile=" + cpf], check=True, stdout=subprocess.DEVNULL)
    jars = [j for j in open(cpf).read().strip().split(":") if j.endswith(".jar")]
    for d in sorted(glob.glob("target/aar-x/*/")):
        if os.path.exists("target/aar/main/" + os.path.basename(d.rstrip("/")) + ".aar"):
            jars += glob.glob(d + "classes.jar") + glob.glob(d + "libs/*.jar")
    return ":".join(jars)


def make_r(tmp):
    res = ["-S", "src/main/res"] if os.path.isdir("src/main/res") else []
    pkgs = []
    libs = []
    for d in glob.glob("target/aar-x/*/"):
        if not os.path.exists("target/aar/main/" + os.path.basename(d.rstrip("/")) + ".aar"):
            continue
        rt = d + "R.txt"
        size = os.path.getsize(rt) if os.path.exists(rt) else 0
        if size:
            libs.append((size, d))
    for size, d in sorted(libs, reverse=True):
        if os.path.isdir(d + "res"):
            res += ["-S", d + "res"]
        m = re.search(r'package="([^"]+)"', open(d + "AndroidManifest.xml").read())
        if m:
            pkgs.append(m.group(1))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-I", "/usr/share/android-framework-res/framework-res.apk"] + res + \
          ["--extra-packages", ":".join(pkgs), "-J", tmp]
    os.makedirs(tmp, exist_ok=True)
    subprocess.run(cmd, check=True)
    return glob.glob(tmp + "/**/*.java", recursive=True)


def sources():
    out = []
    for r in ROOTS:
        out += glob.glob(r + "/**/*.java", recursive=True)
    return sorted(out)


ERR = re.compile(r"^(/?[^:\s]+\.java):(\d+): error: (.*)$")


def javac(files, cp, tmp):
    with open(tmp + "/args", "w") as f:
        f.write("\n".join(files))
    p = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-Xmaxerrs", "100000",
                        "-proc:none", "-implicit:none", "-cp", cp, "-d", tmp + "/out", "@" + tmp + "/args"],
                       capture_output=True, text=True)
    bad = {}
    for line in p.stderr.splitlines():
        m = ERR.match(line)
        if m:
            bad.setdefault(os.path.relpath(m.group(1)), []).append(m.group(2) + ": " + m.group(3))
    return bad, p.returncode


def main():
    cp = classpath()
    with tempfile.TemporaryDirectory() as tmp:
        rfiles = make_r(tmp + "/r")
        files = sources()
        failed = {}
        while True:
            bad, rc = javac(files + rfiles, cp, tmp)
            if not bad:
                if rc:
                    sys.exit("javac failed without file errors")
                break
            failed.update(bad)
            files = [f for f in files if f not in bad]
    if "--errors" in sys.argv:
        pat = sys.argv[sys.argv.index("--errors") + 1]
        for f in sorted(failed):
            if pat in f:
                print(f)
                for e in failed[f]:
                    print("   ", e)
        return
    names = sorted(failed)
    for f in names:
        print(f)
    print(len(names), "not yet built,", len(files), "built", file=sys.stderr)
    if "--pom" in sys.argv:
        rel = []
        for f in names:
            for r in ROOTS:
                if f.startswith(r + "/"):
                    rel.append(f[len(r) + 1:])
        body = "".join("            <exclude>%s</exclude>\n" % x for x in rel)
        pom = open("pom.xml").read()
        pom = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2),
                     pom, flags=re.S)
        open("pom.xml", "w").write(pom)


main()
