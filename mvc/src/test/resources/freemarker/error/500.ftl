<!doctype html>
<html><body><h1>FreeMarker error</h1><p>${message}</p></body></html>
