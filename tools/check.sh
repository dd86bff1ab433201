#!/usr/bin/env bash
# Trial compile of the WHOLE tree (src/main/java and stubs/, joined or not) with stub R classes that
# hold every R field the code names, so a part's own errors show before it joins. Run from the project
# root after one `mvn generate-sources` (for target/cp.txt, written by tools/join.py, and the AARs' R):
#   tools/check.sh <part>     the errors of the files of ../shared/parts/<part>.txt -> /tmp/check-<part>.txt
#   tools/check.sh all        every error -> /tmp/check-all.txt
set -u
part=${1:-all}
T=$(mktemp -d /tmp/chk.XXXXXX)
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
python3 tools/stub_r.py $T/rstub
{ find src/main/java stubs -name '*.java'; find $T/rstub -name '*.java'
  find target/generated-sources/r -name R.java | grep -v -e '/com/welbefen/kit/R.java' -e '/com/welbefen/client/R.java' \
    -e '/unnamed/R.java' -e '/com/dalletia/R.java'; } > $T/files.txt
LOMBOK=$(tr ':' '\n' < target/cp.txt | grep lombok)
AV=$HOME/.m2/repository/com/google/auto/value/auto-value/1.10.4/auto-value-1.10.4.jar
javac -J-Xmx4g -d $T/out -cp "$(cat target/cp.txt)" -processorpath "$LOMBOK:$AV" -encoding UTF-8 -nowarn \
  -Xmaxerrs 1000000 -XDshould-stop.ifError=FLOW -source 17 -target 17 @$T/files.txt > /tmp/check-$part.all 2>&1
if [ "$part" = all ]; then cp /tmp/check-all.all /tmp/check-all.txt
else
  sed -n 's/^S \|^  //; s|^src/main/java/||p' ../shared/parts/$part.txt | grep -v '^#' > $T/part.txt
  python3 - "$T/part.txt" "/tmp/check-$part.all" > /tmp/check-$part.txt <<'PY'
import sys, re
want = set(l.strip() for l in open(sys.argv[1]) if l.strip())
out, keep = [], False
for line in open(sys.argv[2], errors='replace'):
    m = re.match(r'^(?:src/main/java/)?(\S+?\.java):\d+: (error|warning)', line)
    if m: keep = m.group(1) in want
    elif re.match(r'^\S+\.java:\d+: ', line) or re.match(r'^\d+ errors?$', line.strip()): keep = False
    if keep: out.append(line)
sys.stdout.write(''.join(out))
print('%d errors in %d files of this part' % (sum(': error:' in l for l in out),
      len(set(re.match(r'^(\S+?\.java)', l).group(1) for l in out if ': error:' in l))))
PY
fi
tail -1 /tmp/check-$part.txt
rm -rf $T
