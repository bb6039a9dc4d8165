#!/usr/bin/env bash
# Início do app aqui: sobe o backend substituto (stubs/backend) em 127.0.0.1:8089, abre a tela
# inicial no Robolectric (stubs/host/Inicio.java) com stubs/settings.json e para o servidor.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/backend/server.py 8089 &
servidor=$!
trap 'kill $servidor' EXIT
mvn -B -q test -Dtest=Inicio -Dsurefire.failIfNoSpecifiedTests=false
