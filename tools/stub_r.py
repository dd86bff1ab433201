#!/usr/bin/env python3
"""Writes R classes for the app's R packages that hold every R field the sources name, so that a
whole-tree javac (tools/check.sh) shows the code's own errors before the resources exist.
Usage: python3 tools/stub_r.py OUT_DIR   (run from the project root)"""
import re,os,sys,collections
root='src/main/java'
fields=collections.defaultdict(set)
for dp,dn,fn in os.walk(root):
    for f in fn:
        if not f.endswith(('.java','.kt')): continue
        s=open(os.path.join(dp,f),encoding='utf-8',errors='replace').read()
        for t,n in re.findall(r'\bR\s*\.\s*([a-z]+)\s*\.\s*([A-Za-z0-9_]+)',s): fields[t].add(n)
sty=fields.get('styleable',set())
out=sys.argv[1]
for pkg in ['com.welbefen.kit','com.welbefen.client','unnamed','com.dalletia']:
    d=os.path.join(out,*pkg.split('.')); os.makedirs(d,exist_ok=True)
    L=['package %s;'%pkg,'public final class R {']
    i=0x7f000001
    for t in sorted(fields):
        L.append(' public static final class %s {'%t)
        for n in sorted(fields[t]):
            i+=1
            if t=='styleable' and not any(n.startswith(y+'_') for y in sty if y!=n):
                L.append('  public static final int[] %s = {0};'%n)
            else:
                L.append('  public static final int %s = %d;'%(n,i))
        L.append(' }')
    L.append('}')
    open(os.path.join(d,'R.java'),'w').write('\n'.join(L))
