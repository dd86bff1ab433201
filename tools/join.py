#!/usr/bin/env python3
"""Finds which Java files of src/main/java and stubs/ compile together, and rewrites the pom's list
of files not yet joined (between NOT-JOINED-BEGIN and NOT-JOINED-END) to hold all the others.

It compiles every file with javac, drops each file that has an error, and repeats until what is
left compiles whole: so a file joins only when it and all it needs compile. It prints the files
that the list held before and that still fail, and (as REGRESSION) joined files that now fail.
The Kotlin files join together, when kotlinc (the one the build's kotlin-maven-plugin uses) compiles
them against the joined Java files; the Java files see the Kotlin classes while they are checked.
Run from the project root after `mvn test-compile` once (for the jars in ~/.m2) and
`mvn generate-sources` (it reads target/generated-sources/r):
    python3 tools/join.py [--dry-run] [--no-kotlin]
"""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.getcwd()
POM = os.path.join(ROOT, 'pom.xml')
BASES = [os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs')]


def classpath():
    cp = os.path.join(ROOT, 'target', 'cp.txt')
    if not os.path.exists(cp):
        subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp,
                        '-Dmdep.includeScope=compile'], check=True)
    return open(cp).read().strip()


def processors(cp):
    m2 = os.path.expanduser('~/.m2/repository')
    av = os.path.join(m2, 'com/google/auto/value/auto-value/1.10.4/auto-value-1.10.4.jar')
    if not os.path.exists(av):
        subprocess.run(['mvn', '-B', '-q', 'dependency:get', '-Dartifact=com.google.auto.value:auto-value:1.10.4'], check=True)
    return ':'.join([p for p in cp.split(':') if '/lombok/' in p] + [av])


def kotlinc(sources, cp, out):
    """Compiles the Kotlin files with the given Java files as sources for reference; True when clean."""
    m2 = os.path.expanduser('~/.m2/repository/org/jetbrains')
    jars = []
    for pat in ('kotlin/kotlin-compiler-embeddable/2.4.21/*.jar', 'kotlin/kotlin-stdlib/2.4.21/*.jar',
                'kotlin/kotlin-script-runtime/2.4.21/*.jar', 'kotlin/kotlin-reflect/*/*.jar',
                'kotlin/kotlin-daemon-embeddable/2.4.21/*.jar', 'kotlinx/kotlinx-coroutines-core-jvm/*/*.jar',
                'intellij/deps/trove4j/*/*.jar', 'kotlin/kotlin-build-tools-api/2.4.21/*.jar', 'annotations/13.0/*.jar'):
        found = sorted(p for p in glob.glob(os.path.join(m2, pat)) if not p.endswith(('-sources.jar', '-javadoc.jar')))
        jars += found[-1:]
    std = glob.glob(os.path.join(m2, 'kotlin/kotlin-stdlib/2.4.21/kotlin-stdlib-2.4.21.jar'))
    r = subprocess.run(['java', '-Xmx4g', '-cp', ':'.join(jars), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                        '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-cp', cp + ':' + ':'.join(std), '-d', out]
                       + sources, capture_output=True, text=True)
    if r.returncode:
        print('kotlinc:', '\n'.join(l for l in (r.stdout + r.stderr).splitlines() if 'error' in l)[:3000])
    return r.returncode == 0


def fixpoint(javas, rsrc, cp, proc, tmp):
    ok = set(javas)
    while True:
        open(os.path.join(tmp, 'files'), 'w').write('\n'.join(sorted(ok) + rsrc))
        out = subprocess.run(['javac', '-J-Xmx6g', '-d', os.path.join(tmp, 'out'), '-cp', cp, '-processorpath', proc,
                              '-encoding', 'UTF-8', '-nowarn', '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW',
                              '-source', '17', '-target', '17', '@' + os.path.join(tmp, 'files')],
                             capture_output=True, text=True).stderr
        bad = set(re.findall(r'^(/\S+?\.java):\d+: error', out, re.M)) & ok
        print('%d files compile, %d dropped' % (len(ok - bad), len(bad)), flush=True)
        if not bad:
            return ok
        ok -= bad


def main():
    dry = '--dry-run' in sys.argv
    pom = open(POM).read()
    a = pom.index('<!-- NOT-JOINED-BEGIN -->') + len('<!-- NOT-JOINED-BEGIN -->')
    b = pom.index('<!-- NOT-JOINED-END -->')
    listed = set(re.findall(r'<exclude name="([^"]+)"/>', pom[a:b]))
    rel = {}
    for base in BASES:
        for dp, dn, fn in os.walk(base):
            for f in fn:
                if f.endswith(('.java', '.kt')):
                    p = os.path.join(dp, f)
                    rel[p] = os.path.relpath(p, base)
    javas = set(p for p in rel if p.endswith('.java'))
    rsrc = [os.path.join(dp, f) for dp, dn, fn in os.walk(os.path.join(ROOT, 'target/generated-sources/r'))
            for f in fn if f.endswith('.java')]
    cp = classpath()
    proc = processors(cp)
    kts = sorted(p for p in rel if p.endswith('.kt')) if '--no-kotlin' not in sys.argv else []
    with tempfile.TemporaryDirectory() as tmp:
        kout = os.path.join(tmp, 'kt')
        # the Kotlin classes, compiled against every Java file, for the Java files to see
        if kts and not kotlinc(kts + sorted(javas) + rsrc, cp, kout):
            kts = []
        ok = fixpoint(javas, rsrc, cp + (':' + kout if kts else ''), proc, tmp)
        # the Kotlin files join only if they compile against the joined Java files alone
        if kts and not kotlinc(kts + sorted(ok) + rsrc, cp, os.path.join(tmp, 'kt2')):
            kts = []
            ok = fixpoint(javas, rsrc, cp, proc, tmp)
    joined_kt = set(rel[k] for k in kts)
    not_joined = sorted(set(rel[p] for p in rel if p not in ok and rel[p] not in joined_kt))
    tracked = set()
    for base in BASES:
        names = subprocess.run(['git', 'ls-files', base], capture_output=True, text=True).stdout.split()
        tracked |= set(os.path.relpath(os.path.join(ROOT, n), base) for n in names)
    regress = sorted(r for r in tracked - listed if r in not_joined)
    for r in regress:
        print('REGRESSION (joined before, fails now):', r)
    print('not joined: %d (was %d)' % (len(not_joined), len(listed)))
    if not dry:
        lines = ''.join('\n                    <exclude name="%s"/>' % r for r in not_joined)
        open(POM, 'w').write(pom[:a] + lines + '\n                    ' + pom[b:])


if __name__ == '__main__':
    main()
